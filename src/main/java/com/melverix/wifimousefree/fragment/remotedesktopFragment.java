/*
 * Lets the user enter a remote desktop host (an IPv4 address or a dotted domain name), checks that
 * the feature is unlocked, and starts SessionActivity with a "HOST/" connection reference. Hosts
 * used before are shown in a RecyclerView and stored in shared preferences: "rdplist" holds all of
 * them separated by semicolons, and "lastrdp" holds the last one typed. A BillingClient is built
 * and connected in onViewCreated and closed in onDestroy. If the feature is locked, the purchase
 * dialog queries the "rdp" product and launches the billing flow. PUListener then acknowledges the
 * purchase and sets the freePaid flags.
 */
package com.melverix.wifimousefree.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.freerdp.freerdpcore.presentation.SessionActivity;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.material.yaiToast;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.widget.purchaseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class remotedesktopFragment extends Fragment {
    private Context mContext;
    /**
     * This adapter is built before the fragment is attached, so its context is the getActivity()
     * value at that point; onViewCreated replaces it with an adapter built after attachment.
     */
    private WebItemAdapter mWebItemAdapter = new WebItemAdapter(getActivity());
    /**
     * Each of the four octets must be 0 to 255: 25[0-5] covers 250-255, 2[0-4][0-9] covers
     * 200-249, and [01]?[0-9][0-9]? covers 0-199, leading zeros such as 010 included. An octet of
     * 256 fails because none of the three branches can match it and still reach a dot.
     */
    private static final String IP_ADDRESS_PATTERN = "^((25[0-5]|2[0-4]"
            + "[0-9]|[01]?[0-9][0-9]?)\\.){3}"
            + "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";

    /**
     * Needs at least one label followed by a dot. Each label is 1 to 63 letters, digits or hyphens
     * and may not start or end with a hyphen. The last label must be 2 to 6 letters, so a
     * single-word host name with no dot is rejected. Neither pattern allows ";", which keeps
     * stored hosts from breaking the "rdplist" separator.
     */
    private static final String FULL_DOMAIN_NAME_PATTERN = "^((?!-)[A-Za-z0-9-]" +
            "{1,63}(?<!-)\\.)" +
            "+[A-Za-z]{2,6}$";
    private EditText edt_input_ip;
    private BillingClient billingClient;


    /**
     * Called by the billing client once a flow started in getPurchaseSKUDetail finishes.
     */
    private final PurchasesUpdatedListener PUListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
            Log.i("onPurchasesUpdated", billingResult.getResponseCode() + " ");
            // An already-owned item sets the RDP flag directly, without looking at the purchase
            // list.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                yaiToast.show(mContext, "You have purchased Remote Desktop feature");
                new freePaid(getActivity()).setRDP(true);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // With OK but no list, nothing is acknowledged and no flag changes.
                if(list==null) return;
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Only completed purchases that are not yet acknowledged get acknowledged;
                        // pending ones are skipped. The acknowledgement callback ignores its
                        // result.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                            });
                        }
                    }
                }
                // Flags are set from the product ids in the update list, so one callback can
                // unlock several features at once.
                freePaid fP = new freePaid(getActivity());
                if (checkFeature(list, "mediacontroller")) {
                    fP.setMediaController(true);
                }
                if (checkFeature(list, "fullkeyboard")) {
                    fP.setFullkeyboard(true);
                }
                if (checkFeature(list, "rdp")) {
                    fP.setRDP(true);
                }
            } else {
                // Any other response code reaches this toast, a user cancellation included.
                yaiToast.show(mContext, "Purchased failed");
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only when the fragment is destroyed before onViewCreated ever ran.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    private void process_purchase() {
        purchaseDialog purchase = new purchaseDialog(getActivity());
        purchase.setCover(R.mipmap.purchase_rdp);
        purchase.setPurchaseTitle(R.string.rdp);
        purchase.setContent(getString(R.string.features_purchase_rdp));
        // The product is queried only when the user confirms the dialog.
        purchase.setOkClickListener(() -> getPurchaseSKUDetail("rdp"));
        purchase.show();
    }
    private void getPurchaseSKUDetail(String sku) {
        List<QueryProductDetailsParams.Product> productList=new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .setProductId(sku)
                .build());
        QueryProductDetailsParams.Builder paramBuilder=QueryProductDetailsParams.newBuilder();
        paramBuilder.setProductList(productList);
        // Asynchronous; when the response code is not OK, nothing is shown to the user.
        billingClient.queryProductDetailsAsync(paramBuilder.build(), (billingResult, productDetailsResult) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList=new ArrayList<>();
            // Uses the first returned product, since a single id was requested.
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetailsResult.getProductDetailsList().get(0))
                    .build());
            BillingFlowParams billingFlowParams=BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            billingClient.launchBillingFlow(requireActivity(), billingFlowParams);
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rdp, container, false);
    }

    /**
     * Scans the purchases in order and stops at the first whose product list contains the id. An
     * empty list returns false. The result is also logged.
     */
    private boolean checkFeature(List<Purchase> purchases, String s) {
        boolean isFeature = false;
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(s)) {
                isFeature = true;
                break;
            }
        }
        if (isFeature) {
            Log.i("has bought", s);
        } else {
            Log.i("has not bought", s);
        }
        return isFeature;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        PendingPurchasesParams pendingPurchasesParams=PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        // Pending purchases are allowed for one-time products, and the client reconnects by itself
        // after a disconnect. PUListener receives every purchase update from this client.
        billingClient = BillingClient.newBuilder(requireActivity()).setListener(PUListener).enablePendingPurchases(pendingPurchasesParams).enableAutoServiceReconnection().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i("onBillingDisconnected", "disconnected");
            }
        });
        edt_input_ip = view.findViewById(R.id.edt_input_ip);
        // Prefills the input with the last host used; the default is an empty field.
        String ip = sharedData.getDefault(getActivity()).getString("lastrdp", "");
        edt_input_ip.setText(ip);
        edt_input_ip.clearFocus();
        // Only IME_ACTION_GO is consumed; other editor actions return false and keep their default
        // handling.
        edt_input_ip.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_GO: {
                    freePaid mxclass = new freePaid(getActivity());
                    // Neither the paid version nor the RDP purchase is present, so the purchase
                    // dialog is shown instead of connecting.
                    if (!mxclass.isPaidVersion()&&!mxclass.isRDP()) {
                        process_purchase();
                        return true;
                    }
                    String ip_address = edt_input_ip.getText().toString();
                    // Invalid input is ignored, but the action is still consumed by the return at
                    // the end of the case.
                    if (isIpAddress(ip_address) || isDomainName(ip_address)) {
                        Intent intent = new Intent(getActivity(), SessionActivity.class);
                        Bundle param = new Bundle();
                        param.putString("conRef", "HOST/" + ip_address);
                        intent.putExtras(param);
                        // The last host is saved before the session starts, so it is prefilled
                        // when the user returns.
                        sharedData.getDefault(getActivity()).saveString("lastrdp", ip_address);
                        // remember the host in the list if it is not there yet
                        boolean alreadyListed = false;
                        // Exact, case-sensitive string comparison, so "Host.lan" and "host.lan"
                        // count as two entries.
                        for (int i = 0; i < mWebItemAdapter.mWebItemList.size(); i++) {
                            if (mWebItemAdapter.mWebItemList.get(i).getName().equals(ip_address)) {
                                alreadyListed = true;
                                break;
                            }
                        }
                        if (!alreadyListed) {
                            WebItem item = new WebItem(ip_address);
                            // Appends at the end so the list order matches the order the hosts
                            // were added, then writes it straight to preferences.
                            mWebItemAdapter.addItem(item, mWebItemAdapter.mWebItemList.size());
                            mWebItemAdapter.saveNames();

                        }
                        startActivity(intent);
                    }
                }
                return true;
            }
            return false;
        });


        RecyclerView mhostlist = view.findViewById(R.id.cv_list);
        mhostlist.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        mhostlist.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));
        mWebItemAdapter = new WebItemAdapter(getActivity());
        String hosts = sharedData.getDefault(getActivity()).getString("rdplist", "");
        // For "a;b", split gives two items at positions 0 and 1. Split drops trailing empty
        // strings. A single host has no semicolon and goes to the branch below; an empty string
        // adds nothing.
        if (hosts.contains(";")) {
        String[] hostlist = hosts.split(";");
            for (int i = 0; i < hostlist.length; i++) {
                WebItem item = new WebItem(hostlist[i]);
                mWebItemAdapter.addItem(item, i);
            }
        } else if (!hosts.isEmpty()) {
            WebItem item = new WebItem(hosts);
            mWebItemAdapter.addItem(item, 0);
        }
        mhostlist.setAdapter(mWebItemAdapter);
    }

    public static boolean isIpAddress(String ipAddress) {
        // The pattern is compiled on every call; matches() requires the whole string to fit, not
        // just a part of it.
        Pattern pattern = Pattern.compile(IP_ADDRESS_PATTERN);
        Matcher matcher = pattern.matcher(ipAddress);
        return matcher.matches();
    }

    public static boolean isDomainName(String domain) {
        Pattern pattern = Pattern.compile(FULL_DOMAIN_NAME_PATTERN);
        Matcher matcher = pattern.matcher(domain);
        return matcher.matches();
    }

    /**
     * Holds one host string, used as both the row label and the stored value.
     */
    static class WebItem {
        String name;

        public WebItem(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * An inner class so its click handlers can reach the fragment's process_purchase, getActivity
     * and startActivity.
     */
    class WebItemAdapter extends RecyclerView.Adapter<WebItemAdapter.hostViewHolder> {

        private final Context mContext;
        /**
         * List order is display order and also the order written by saveNames.
         */
        private final List<WebItem> mWebItemList;

        public WebItemAdapter(Context context) {
            mContext = context;
            mWebItemList = new ArrayList<>();
        }

        @Override
        public hostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new hostViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.host_list, parent, false));
        }

        @Override
        public void onBindViewHolder(hostViewHolder holder, int position) {
            WebItem data = mWebItemList.get(position);
            holder.tv.setText(data.getName());
            // Deleting a row writes the shortened list to preferences right away.
            holder.bt_del.setOnClickListener(view -> {
                // A second tap while the row is being removed has no position left.
                if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
                removeData(holder.getBindingAdapterPosition());
                saveNames();
            });
            // Applies the same purchase check as the input field and connects to the row's
            // displayed host.
            holder.ll_rdp_item.setOnClickListener(view -> {
                freePaid fP=new freePaid(getActivity());
                if(!fP.isPaidVersion()&&!fP.isRDP()){
                    process_purchase();
                }else {
                    Intent intent = new Intent(getActivity(), SessionActivity.class);
                    Bundle param = new Bundle();
                    param.putString("conRef", "HOST/" + holder.tv.getText().toString());
                    intent.putExtras(param);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mWebItemList.size();
        }

        // stores the hosts as a semicolon separated list
        private void saveNames() {
            // For ["a","b"] this builds "a;b;", and the check below trims it to "a;b". An empty
            // list saves "", which loads back as no items.
            StringBuilder names = new StringBuilder();
            for (WebItem item : mWebItemList) {
                names.append(item.getName()).append(";");
            }
            if (names.toString().endsWith(";")) {
                names = new StringBuilder(names.substring(0, names.length() - 1));
            }
            sharedData.getDefault(getActivity()).saveString("rdplist", names.toString());
        }

        public void addItem(WebItem item, int position) {
            mWebItemList.add(position, item);
            // After the insert, every row is rebound so each one shows the item at its current
            // position.
            notifyItemInserted(position);
            notifyItemRangeChanged(0, getItemCount());
        }

        /**
         * The click handlers read getBindingAdapterPosition when tapped, so rows below a removed
         * one still act on the right index.
         */
        public void removeData(int position) {
            mWebItemList.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Caches the host label, the delete button and the clickable row view so binding does not
         * look them up again.
         */
        class hostViewHolder extends RecyclerView.ViewHolder {
            TextView tv;
            Button bt_del;
            View ll_rdp_item;


            public hostViewHolder(View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tv_add_item);
                bt_del = itemView.findViewById(R.id.bt_del);
                ll_rdp_item = itemView.findViewById(R.id.ll_rdp_item);
            }
        }
    }
}
