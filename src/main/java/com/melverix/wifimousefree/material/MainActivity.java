/*
 * Main screen of the app: onCreate sets up a three-page pager driven by a bottom navigation bar,
 * ties connect requests to controlActivity through observeConnect, and handles launch intents that
 * either ask to connect or carry an mtype/mvalue link to open. It then runs a chain of delayed
 * jobs on one Handler. The multicast lock comes at 600 ms, billing setup at 1 s, the notification
 * prompt at 2 s, the ads milestone dialog at 2.5 s and the Firebase token fetch at 3 s. Billing
 * state is shared through freePaid, which queryPurchase rewrites on each billing connection and
 * PUListener updates after a purchase. onDestroy releases the lock, ends the billing connection
 * and cancels any pending Handler work.
 */
package com.melverix.wifimousefree.material;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melverix.wifimousefree.BaseActivity;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.ClipboardService;
import com.melverix.wifimousefree.util.ConnectionErrorSheet;
import com.melverix.wifimousefree.util.DelayedTask;
import com.melverix.wifimousefree.util.SharedViewModel;
import com.melverix.wifimousefree.util.UiMessage;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.util.startShareModel;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Held while the activity lives so the device keeps receiving multicast packets; acquired late
     * by a delayed task and released in onDestroy.
     */
    private WifiManager.MulticastLock mLock;
    private Context mContext;
    /**
     * Stays null until checkNBOfeature runs about 1 s after onCreate, so every use before that
     * must check for null.
     */
    private BillingClient billingClient;
    private ViewPager2 mViewPager;
    /**
     * Carries the delayed start-up jobs; message what == 1 triggers billing setup, and all its
     * pending work is dropped in onDestroy.
     */
    private Handler handler;
    private startShareModel mainModel;

    /**
     * Connects on each "connect" of the screen's startShareModel: opens controlActivity and, when
     * it ends refused (result 100), shows the error sheet, whose retry connects again. The launcher
     * and the older home (MainMaterial) both use it.
     */
    public static startShareModel observeConnect(AppCompatActivity activity) {
        // The model is scoped to the activity, so fragments asking the same provider share it and
        // their "connect" messages reach the observer below.
        startShareModel model = new ViewModelProvider(activity).get(startShareModel.class);
        // registerForActivityResult has to be called before the activity is started, which is why
        // this helper is meant to run from onCreate.
        ActivityResultLauncher<Intent> resultLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // The last message is read when the result comes back, so retry reuses the IP and name
            // of the connect that launched controlActivity.
            UiMessage last = model.getMessageEvent().getValue();
            if (result.getResultCode() == 100) {
                new ConnectionErrorSheet(()-> model.sendMessage("connect",last.param1,last.param2)).show(activity.getSupportFragmentManager(),"ErrorSheet");
            }
        });
        model.getMessageEvent().observe(activity,message -> {
            if (message!=null){
                if ("connect".equals(message.type)) {
                    resultLauncher.launch(new Intent(activity, controlActivity.class).putExtra("serverIP",message.param1).putExtra("serverName",message.param2));
                }
            }
        });
        return model;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        boolean iskeepscreen = sharedData.getDefault(this).getBoolean("keepscreen", true);
        if (iskeepscreen) {
            Window window = this.getWindow();
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_main);
        mContext = MainActivity.this;
        // Counts real launches only: a recreate after rotation passes a non-null bundle and is not
        // counted. The count drives the milestone and notification prompts.
        if (savedInstance == null) sharedData.getDefault(this).saveInt("appusedtime", sharedData.getDefault(this).getInt("appusedtime", 0) + 1);
        SharedViewModel viewModel = new ViewModelProvider(this).get(SharedViewModel.class);
        viewModel.getMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // A "fileexplorer" request from a fragment goes straight to the purchase flow, but
                // it is dropped if billing has not been set up yet.
                if (s.equals("fileexplorer")) {
                    if (billingClient != null) {
                        getPurchaseSKUDetail(s);
                    }
                }
            }
        });

        // Registered before the intent is checked so the notification-click connect below has an
        // observer waiting for it.
        mainModel = observeConnect(this);
        if (getIntent() != null && getIntent().getAction() != null) {
            if (getIntent().getAction().equals("android.intent.action.auto_connect")) {
                // Stores a flag only; this activity does not read "setautoconnect" itself.
                sharedData.getDefault(mContext).saveBoolean("setautoconnect", true);
            }else if (getIntent().getAction().equals("notification.click")) {
                mainModel.sendMessage("connect",getIntent().getStringExtra("ip"),getIntent().getStringExtra("name"));
            }
        }

        boolean isautoconnectlast = sharedData.getDefault(mContext).getBoolean("autoconnectlast", false);
        // With "autoconnectlast" on, every launch requests auto-connect unless a link in the
        // extras clears it below.
        if (isautoconnectlast) sharedData.getDefault(mContext).saveBoolean("setautoconnect", true);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        // Billing setup runs here, one second after creation, rather than in
                        // onCreate itself.
                        checkNBOfeature();
                        break;
                }
                return false;
            }
        });
        mViewPager = findViewById(R.id.viewpager);
        // Swiping is off, so pages change only through the bottom navigation listener.
        mViewPager.setUserInputEnabled(false);
        setupViewPager();

        // The lock is taken 600 ms later on a separate delayed task, not through the handler, so
        // removeCallbacksAndMessages in onDestroy does not cancel it.
        DelayedTask.run(600, ()-> {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                mLock = wifi.createMulticastLock("freelock");
                if (mLock != null) mLock.acquire();
            }
        });

        if (getIntent().getExtras() != null) {
            String mtype = (String) getIntent().getExtras().get("mtype");
            String mvalue = (String) getIntent().getExtras().get("mvalue");
            if (mtype != null && mvalue != null) {
                if (isautoconnectlast){
                    sharedData.getDefault(mContext).saveBoolean("setautoconnect", false);
                }
                // Types "1" and "2" both open mvalue with ACTION_VIEW; any other type is ignored.
                if (mtype.equals("1")) {
                    Uri page = Uri.parse(mvalue);
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, page);
                    startActivity(viewIntent);
                } else if (mtype.equals("2")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mvalue));
                    startActivity(intent);
                }
            }
        }

        // Staggered delays keep the notification prompt, the ads dialog and the Firebase call from
        // all firing at once.
        handler.postDelayed(this::checkNotificationEnable, 2000);
        handler.postDelayed(this::checkAds, 2500);
        handler.postDelayed(this::startFireBase, 3000);

        android.os.Message msg = new android.os.Message();
        msg.what = 1;
        handler.sendMessageDelayed(msg, 1000);
    }
    private void checkAds() {
        freePaid paides = new freePaid(MainActivity.this);
        // No milestone dialog when the rdp flag is set or ads are already off.
        if (paides.isRDP() || !paides.isShowOrHideAds()) return;

        int usetime = sharedData.getDefault(this).getInt("appusedtime", 0);
        // Shown only on the 13th and 50th counted launch, each with its own message; the positive
        // button starts the "removeads" purchase.
        if (usetime == 13 || usetime == 50) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.milestone_dialog_title));
            if (usetime == 13)
                builder.setMessage(getString(R.string.milestone_dialog_msg));
            else
                builder.setMessage(getString(R.string.milestone_dialog_50_msg));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.btn_remove_ads),
                    (dialog, id) -> getPurchaseSKUDetail("removeads"));
            builder.setNegativeButton(getString(R.string.btn_continue_free), (dialog, which) -> {
            });
            builder.show();
        }
    }
    private void startFireBase() {
        try {
            // Only requests the messaging token; the result is not stored or used here.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void checkNotificationEnable() {
        if (!isNotificationEnabled(this)) {
            int usetime = sharedData.getDefault(this).getInt("appusedtime", 0);
            // Asks while notifications are off at launch counts 20, 40, 60, 80, 100 and 120; from
            // 121 on it never asks again.
            if (usetime % 20 == 0 && usetime < 121) {
                new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(R.string.enable_notification)
                        .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                            Intent intent = new Intent();
                            // Opens this app's notification settings page, identified by package
                            // name.
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            dialog.dismiss();
                        })
                        .setNegativeButton(android.R.string.no, (dialog, whichButton) -> dialog.dismiss()).setIcon(R.mipmap.ic_launcher).setCancelable(false).show();
            }
        }
    }

    /**
     * Queries one in-app product by ID and launches the purchase flow for it; the result comes
     * back through PUListener.
     */
    private void getPurchaseSKUDetail(String skuid) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .setProductId(skuid)
                        .build());
        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
        params.setProductList(productList);
        billingClient.queryProductDetailsAsync(params.build(),
                (billingResult, productDetailsList) -> {
                    // A failed query ends silently, with no message to the user.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
                    paramsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetailsList.getProductDetailsList().get(0))
                                    .build()
                    );
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(paramsList)
                            .build();
                    // Launch the billing flow
                    billingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
                });
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Any action that starts with "notification.click" connects here, while onCreate needs an
        // exact match.
        if (newIntent.getAction() != null) {
            String action = newIntent.getAction();
            String name = newIntent.getStringExtra("name");
            String ip = newIntent.getStringExtra("ip");
            if (action.startsWith("notification.click")) {
                mainModel.sendMessage("connect",ip,name);
            }
        }
        // Same link handling as onCreate, but a link here does not touch the auto-connect flag.
        if (newIntent.getExtras() != null) {
            String mtype = (String) newIntent.getExtras().get("mtype");
            String mvalue = (String) newIntent.getExtras().get("mvalue");
            if (mtype != null && mvalue != null) {
                if (mtype.equals("1")) {
                    Uri page = Uri.parse(mvalue);
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, page);
                    startActivity(viewIntent);
                } else if (mtype.equals("2")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mvalue));
                    startActivity(intent);
                }

            }
        }
    }

    private boolean isNotificationEnabled(Context context) {
        try {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            return notificationManagerCompat.areNotificationsEnabled();
        } catch (Exception e) {
            // If the check throws, notifications count as disabled, so the prompt may still
            // appear.
            return false;
        }
    }

    private void setupViewPager() {
        BottomFragmentAdapter adapter = new BottomFragmentAdapter(this);
        mViewPager.setAdapter(adapter);
        boolean isStart = sharedData.getDefault(mContext).getBoolean("switch_remote_toolbar", false);
        // Restarts ClipboardService at launch when the toolbar switch is saved on, but only if
        // notifications may be posted, since it runs as a foreground service.
        if (isStart && isNotificationPermissionGranted()) onRemoteSwitchChanged();

        BottomNavigationView mBottomNav = findViewById(R.id.bnv_bottom);
        int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.colorBottomItem),
                ContextCompat.getColor(this, R.color.selected_color)
        };

        // A ColorStateList uses the first state set that matches, so the unchecked entry (negated
        // state_checked) must keep its index matched with colorBottomItem and the checked entry
        // with selected_color.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };

        ColorStateList myList = new ColorStateList(states, colors);

        mBottomNav.setItemTextColor(myList);
        mBottomNav.setItemIconTintList(myList);
        mBottomNav.setOnItemSelectedListener(new BottomNavigationView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                // Tabs 1–3 map to pager pages 0–2; returning true marks the item as selected.
                if (id == R.id.item_tab1) {
                    mViewPager.setCurrentItem(0);
                    return true;
                } else if (id == R.id.item_tab2) {
                    mViewPager.setCurrentItem(1);
                    return true;
                }else if (id == R.id.item_tab3) {
                    mViewPager.setCurrentItem(2);
                    return true;
                }
                return false;
            }
        });
    }

    private void onRemoteSwitchChanged() {
        Intent intentc = new Intent(this, ClipboardService.class);
        // A foreground service start needs the notification permission checked before this call.
        mContext.startForegroundService(intentc);
    }

    private boolean isNotificationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, POST_NOTIFICATIONS is a runtime permission.
            return ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED;
        }
        return true; // On older versions, permission is granted by default
    }

    /**
     * Gets the result of every launchBillingFlow. A failure code shows "Purchase failed", while
     * the success toast depends only on purchases being non-null.
     */
    private final PurchasesUpdatedListener PUListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //get back item already purchased
        } else {
            //purchase failed.
            yaiToast.show(mContext, "Purchase failed");
        }
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Play Billing refunds purchases that are never acknowledged, so each
                    // purchased but unacknowledged item is acknowledged; the result is ignored.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackResult -> {
                        });
                    }
                }
            }
            yaiToast.show(mContext, "Purchased successfully");

            freePaid paides = new freePaid(mContext);
            // Only the file explorer unlock is saved at once; other products are picked up by
            // queryPurchase on the next billing connection.
            if (checkFeature(purchases, "fileexplorer")) {
                paides.setFileExplorer(true);
            }
        }
    };

    /**
     * True if any purchase in the list is in PURCHASED state and lists the product ID; pending
     * purchases do not count.
     */
    private boolean checkFeature(List<Purchase> purchases, String feature) {
        boolean isenable = false;
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(feature) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                isenable = true;
                break;
            }
        }
        return isenable;
    }

    /**
     * Rebuilds all stored unlocks from the owned in-app purchases on each billing connection.
     */
    private void queryPurchase() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult1, list) -> {
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // An empty list returns before the setters below, so the stored flags keep
                        // their earlier values instead of being reset.
                        if (list.isEmpty()) return;
                        for (Purchase purchase : list) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (!purchase.isAcknowledged()) {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackResult -> {
                                    });
                                }
                            }
                        }
                        freePaid paides = new freePaid(mContext);
                        // Every flag is rewritten from the list. For example, a list holding only
                        // a purchased "removeads" sets ads off and the other four features off.
                        paides.setMediaController(checkFeature(list, "mediacontroller"));
                        paides.setFullkeyboard(checkFeature(list, "fullkeyboard"));
                        paides.setRDP(checkFeature(list, "rdp"));
                        paides.setFileExplorer(checkFeature(list, "fileexplorer"));
                        paides.setShowAds(!checkFeature(list, "removeads"));
                    }
                });

    }

    private void checkNBOfeature() {
        // One-time products must have pending-purchase support turned on before the client can be
        // built.
        PendingPurchasesParams params = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        billingClient = BillingClient.newBuilder(this)
                .setListener(PUListener)
                .enablePendingPurchases(params)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Owned purchases are read only after a successful setup; any other setup
                    // result leaves the stored flags as they are.
                    queryPurchase();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged; nothing reconnects, so later purchase calls
                // use the disconnected client.
                Log.i("main billing", "disconnected");
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLock != null) mLock.release();
        if (billingClient != null) billingClient.endConnection();
        // Drops any prompts or billing setup still queued, so none run after the activity is gone.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

}
