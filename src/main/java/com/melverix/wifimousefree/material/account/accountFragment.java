/*
 * Builds the account screen: a version label and two single-column lists of menu rows, where each
 * tap is mapped by row position to an action such as opening settings, a language picker, a web
 * page, the store listing or the about screen. onViewCreated adds the rows in a fixed order, and
 * both click handlers depend on that order because they switch on adapter position. If the stored
 * flags say ads are shown, the build is not RDP and it is not paid, a remove-ads row is added and
 * a billing client is connected. Tapping that row queries the product and starts the purchase
 * flow. Its results arrive in PUListener, which acknowledges purchases and switches ads off once
 * the product is owned, and onDestroy ends the billing connection.
 */
package com.melverix.wifimousefree.material.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.activity.AboutActivity;
import com.melverix.wifimousefree.material.settingsActivity;
import com.melverix.wifimousefree.material.yaiToast;
import com.melverix.wifimousefree.util.freePaid;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class accountFragment extends Fragment {
    /**
     * Paired with languageNames by index: both hold 34 entries, so entry i of one names entry i of
     * the other, and an edit to one array needs the matching edit to the other.
     */
    private final String[] languageTags = {
            "en", "zh-CN", "zh-TW", "zh-HK", "zh-MO", "vi", "uk", "tr", "th", "sv", "ru", "ro", "pt", "pl", "nl", "ms", "ko", "ja", "he", "it", "id", "hu", "hi", "fr", "fi", "fa", "es", "el", "de", "da", "cs", "ca", "bn", "ar"
    };
    private final String[] languageNames = {"English", "简体中文", "繁體中文(台灣)", "繁體中文(香港)", "繁體中文(澳門)", "Tiếng Việt", "Українська", "Türkçe", "ไทย", "Svenska", "Русский", "Română", "Português", "Polski", "Nederlands", "Bahasa Melayu", "한국어", "日本語", "עברית", "Italiano", "Bahasa Indonesia", "Magyar", "हिन्दी", "Français", "Suomi", "فارسی", "Español", "Ελληνικά", "Deutsch", "Dansk", "Čeština", "Català", "বাংলা", "العربية"};
    /**
     * Built only in the free, ad-showing branch of onViewCreated, so it stays null otherwise.
     */
    private BillingClient billingClient;

    /**
     * Shows a single-choice dialog with the current app locale preselected, and applies the chosen
     * tag app-wide through AppCompat.
     */
    private void showLanguageSelector() {
        String currentLocale = AppCompatDelegate.getApplicationLocales().toLanguageTags();
        // An empty tag list means no app-specific locale is set, so the device default is used for
        // the preselection.
        if (currentLocale.isEmpty()) {
            currentLocale = Locale.getDefault().toLanguageTag();
        }
        int checkedItem = -1;
        for (int i = 0; i < languageTags.length; i++) {
            // Appending "-" to both sides makes a tag match only on a whole subtag boundary. For
            // example "en-US" becomes "en-US-", which starts with "en-" and selects index 0, while
            // "fil" becomes "fil-", which does not start with "fi-". If nothing matches,
            // checkedItem stays -1 and no row is preselected.
            if ((currentLocale + "-").startsWith(languageTags[i] + "-")) {
                checkedItem = i;
                break;
            }
        }
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.select_language))
                .setSingleChoiceItems(languageNames, checkedItem, (dialog, which) -> {
                    // which is the tapped row index, so it picks the tag at the same index as the
                    // shown name.
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(languageTags[which]));
                    dialog.dismiss();
                })
                .setNegativeButton(getString(android.R.string.cancel), null)
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    /**
     * Returns "Version " followed by the package's versionName. If the package lookup fails, the
     * suffix stays the empty string.
     */
    public String getversionName(Context ctx) {
        String packageName = ctx.getPackageName();
        PackageManager packageManager = ctx.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "Version " + versionName;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        RecyclerView mainRecyclerView = rootView.findViewById(R.id.rv_account_main_menus);
        RecyclerView supportRecyclerView = rootView.findViewById(R.id.rv_account_support_menus);
        TextView tvVersion = rootView.findViewById(R.id.tv_version);
        tvVersion.setText(getversionName(requireContext()));
        // A one-column grid gives a plain vertical list.
        GridLayoutManager mainGridLayoutManager = new GridLayoutManager(getActivity(), 1);
        mainGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        GridLayoutManager supportGridLayoutManager = new GridLayoutManager(getActivity(), 1);
        supportGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mainRecyclerView.setLayoutManager(mainGridLayoutManager);
        supportRecyclerView.setLayoutManager(supportGridLayoutManager);
        accountItemAdapter mainAccountItemAdapter = new accountItemAdapter(getActivity());
        accountItemAdapter supportAccountItemAdapter = new accountItemAdapter(requireContext());
        // Support list positions follow the addItem order further down: 0 rating, 1 page, 2 about.
        supportAccountItemAdapter.setOnItemClickListener(position -> {

            if (position == 0) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireActivity().getPackageName()));

                // Checks that some activity can handle the market URI before starting it, so
                // devices without a store show a toast instead of crashing.
                if (!requireActivity().getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                    startActivity(intent);
                } else {
                    yaiToast.show(requireActivity(), "No app store installed");
                }
            } else if (position == 1) {

                // If no app handles the page URI, startActivity throws, and the catch opens the
                // web page instead.
                try {
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));

                    startActivity(facebookIntent);
                } catch (Exception e) {
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/vendorpage"));

                    startActivity(facebookIntent);
                }

            } else if (position == 2) {

                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });

        // Main list positions follow the addItem order below: 0 settings, 1 language, 2 FAQ, 3
        // privacy, and 4 remove ads, which exists only when that row is added in the billing
        // branch.
        mainAccountItemAdapter.setOnItemClickListener(position -> {
            if (position == 0) {

                startActivity(new Intent(getActivity(), settingsActivity.class));

            } else if (position == 1) {

                showLanguageSelector();

            } else if (position == 3) {

                Uri uri = Uri.parse("https://vendor.example/privacy.htm");

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);

            } else if (position == 2) {

                Uri uri = Uri.parse("https://vendor.example/manager/help/faq.html");

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);

            } else if (position == 4) {

                // Position 4 exists only when the remove-ads row was added, and that happens in
                // the same branch that builds billingClient, so the client is set by the time this
                // runs.
                getPurchaseSKUDetail("removeads");
            }
        });

        mainRecyclerView.setAdapter(mainAccountItemAdapter);
        supportRecyclerView.setAdapter(supportAccountItemAdapter);

        // The order of these addItem calls fixes the positions the click handlers switch on. An
        // item whose name matches one already added is skipped, which shifts every later position.
        accountItem settings = new accountItem();
        settings.setName(getString(R.string.setting_name));
        settings.setIconID(R.mipmap.settings);
        mainAccountItemAdapter.addItem(settings);
        accountItem language = new accountItem();
        language.setName(getString(R.string.language));
        language.setIconID(R.drawable.language_24dp);
        mainAccountItemAdapter.addItem(language);
        accountItem faq = new accountItem();
        faq.setName(getString(R.string.setting_FAQ));
        faq.setIconID(R.mipmap.faq);
        mainAccountItemAdapter.addItem(faq);
        accountItem privacy = new accountItem();
        privacy.setName(getString(R.string.privacy));
        privacy.setIconID(R.mipmap.privacypolicy);
        mainAccountItemAdapter.addItem(privacy);

        accountItem rating = new accountItem();
        rating.setName(getString(R.string.rating));
        rating.setIconID(R.mipmap.ratings);
        supportAccountItemAdapter.addItem(rating);
        accountItem facebook = new accountItem();
        facebook.setName(getString(R.string.setting_like_facebook));
        facebook.setIconID(R.mipmap.facebook);
        supportAccountItemAdapter.addItem(facebook);
        accountItem about = new accountItem();
        about.setName(getString(R.string.about));
        about.setIconID(R.mipmap.aboutus);
        supportAccountItemAdapter.addItem(about);

        freePaid sh = new freePaid(requireContext());
        boolean isshowads = sh.isShowOrHideAds();
        Log.i("isshowads", String.valueOf(isshowads));
        boolean isrdp = sh.isRDP();
        Log.i("isrdp", String.valueOf(isrdp));

        // The remove-ads row and the billing client appear only when ads are shown, the build is
        // not RDP and it is not the paid version.
        if (sh.isShowOrHideAds() && !sh.isRDP()) {
            if (!sh.isPaidVersion()) {
                accountItem Itemrm = new accountItem();
                Itemrm.setName(getString(R.string.setting_removeads));
                Itemrm.setIconID(R.drawable.ic_remove_ads);
                mainAccountItemAdapter.addItem(Itemrm);

                PendingPurchasesParams params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();

                billingClient = BillingClient.newBuilder(requireContext())
                        .setListener(PUListener)
                        .enablePendingPurchases(params)
                        .build();

                // The setup callback is empty, so the billing flow is only started later, when the
                // remove-ads row is tapped.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {

                    }

                    @Override
                    public void onBillingServiceDisconnected() {

                        Log.i("main billing", "disconnected");
                    }
                });
            }
        }
    }

    /**
     * Receives purchase results from launchBillingFlow. It shows a failure toast for any code
     * other than OK or ITEM_ALREADY_OWNED. When the list is non-null, it acknowledges
     * unacknowledged completed purchases, shows the success toast, and turns ads off if the
     * remove-ads product is owned.
     */
    private final PurchasesUpdatedListener PUListener = (billingResult, purchases) -> {

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK

                &&

                billingResult.getResponseCode() != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            yaiToast.show(getContext(), "Purchase failed");
        }

        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeResult -> {
                        });
                    }
                }
            }
            yaiToast.show(getActivity(), "Purchased sucessful");

            freePaid sh = new freePaid(getContext());

            // Only a PURCHASED entry for this product turns ads off, so a pending purchase leaves
            // them on.
            if (checkFeature(purchases, "removeads"))

                sh.setShowAds(false);
        }
    };

    /**
     * Returns true as soon as one purchase lists skuID among its products and is in the PURCHASED
     * state. Entries for other products, and pending ones, are passed over.
     */
    private boolean checkFeature(List<Purchase> purchases, String skuID) {

        boolean has = false;

        for (Purchase purchase : purchases) {

            if (!purchase.getProducts().contains(skuID)) continue;

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                has = true;

                break;
            }
        }

        if (has)

            Log.i("main has bought", skuID);
        else

            Log.i("main has not bought", skuID);

        return has;
    }

    /**
     * Queries store details for one in-app product, then launches the purchase UI for it. It
     * returns silently if the query fails or the store knows no such product.
     */
    private void getPurchaseSKUDetail(String purchaseSKU) {

        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        skuList.add(QueryProductDetailsParams
                .Product.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .setProductId(purchaseSKU)
                .build());
        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
        params.setProductList(skuList);
        billingClient.queryProductDetailsAsync(params.build(),
                (billingResult, productDetailsList) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    // The product may be unknown to the store
                    if (productDetailsList.getProductDetailsList().isEmpty()) {
                        return;
                    }
                    List<BillingFlowParams.ProductDetailsParams> pdpList = new ArrayList<>();
                    pdpList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetailsList.getProductDetailsList().get(0))
                            .build());
                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(pdpList).build();
                    // The store returns at most the one queried product here, so the first entry
                    // is the one requested.
                    billingClient.launchBillingFlow(requireActivity(), purchaseParams);
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // endConnection is called only when a client was built, which happens only in the free,
        // ad-showing case.
        if (billingClient != null)

            billingClient.endConnection();
    }
}
