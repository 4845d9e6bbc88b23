/*
 * Hosts the app's main screen: it puts mainFragment into the content area, wires a right-side
 * drawer of menu entries and four theme swatches, and forwards the hardware volume keys as text
 * commands over the shared output stream. It also binds to the Play in-app billing service, and
 * each onResume posts a delayed message whose handler asks that service for owned items and writes
 * the answers into freePaid. onActivityResult records one completed purchase the same way.
 * handleMessage() must run before onResume because it creates the handler, and the theme choice is
 * saved in sharedData under "theme" and reapplied in onStart.
 */
package com.melverix.wifimousefree.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.vending.billing.IInAppBillingService;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.material.MainActivity;
import com.melverix.wifimousefree.material.mainFragment;
import com.melverix.wifimousefree.util.ScreenUtil;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.messageService;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.widget.FloatView;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMaterial extends AppCompatActivity implements
        android.view.View.OnClickListener {

    private Button bt_main_menu;
    private Button bt_wifi;
    private LinearLayout ll_buypro, ll_settings, ll_guide, ll_share, ll_feedback, ll_handwriting, ll_cloud;
    private View ll_theme;
    private ImageView theme_blue, theme_dark, theme_red, theme_green;

    /**
     * Billing binder proxy, set in onServiceConnected and cleared in onServiceDisconnected, so it
     * stays null until the bind completes.
     */
    private IInAppBillingService mService;
    /**
     * Static, so getContext() returns whichever instance ran onCreate most recently, and null
     * before any has.
     */
    private static Context mContext;
    private Handler handler;

    public static Context getContext(){
        return mContext;
    }

    /**
     * Creates the handler that onResume and onDestroy use, so it has to be called before either;
     * onCreate calls it first. Built on the main thread, the handler runs its messages on the main
     * looper.
     */
    public void handleMessage() {

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Message 1 is the only one handled: the delayed purchase check posted from
                // onResume.
                if (msg.what == 1) {
                    checkNBOfeature();
                }
            }

        };
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleMessage();
        // Keeping the screen on is the default: the flag is added unless "keepscreen" was saved as
        // false.
        if (sharedData.getDefault(this).getBoolean("keepscreen", true)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Binding starts here, before the layout is set, so the billing connection can finish
        // during the one-second delay that onResume gives before the first purchase query.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        setContentView(R.layout.activity_material);
        // Set only after setContentView, so getContext() hands out an activity that already has
        // its views.
        mContext = this;
        MainActivity.observeConnect(this);

        bt_main_menu = (Button) findViewById(R.id.bt_main_menu);
        bt_main_menu.setOnClickListener(this);
        bt_wifi = (Button) findViewById(R.id.bt_wifi);
        bt_wifi.setOnClickListener(this);
        ll_buypro = (LinearLayout) findViewById(R.id.ll_buypro);
        ll_settings = (LinearLayout) findViewById(R.id.ll_settings);
        ll_guide = (LinearLayout) findViewById(R.id.ll_guide);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
        ll_handwriting = (LinearLayout) findViewById(R.id.ll_handwriting);
        ll_cloud = (LinearLayout) findViewById(R.id.ll_cloud);
        ll_settings.setOnClickListener(this);
        ll_guide.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_buypro.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_handwriting.setOnClickListener(this);
        ll_cloud.setOnClickListener(this);

        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, new mainFragment()).commit();
        View head = findViewById(R.id.rl_main_head);

        // Only on API 19 the header's top margin is pushed down in raw pixels: 70 normally, or 40
        // when ScreenUtil reports a width of 480 or less, so a width of 480 gives 40 and a width
        // of 720 gives 70.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) head.getLayoutParams();
            param.topMargin = 70;
            if((int) ScreenUtil.getScreenWidth(this)<=480)
                param.topMargin = 40;
            head.setLayoutParams(param);
        }


        // Each null check guards the call that follows, so a launch without an action skips this
        // and leaves "autoconnectlast" as it was.
        if (getIntent()!=null && getIntent().getAction()!=null && getIntent().getAction().equals("android.intent.action.auto_connect")) {
            sharedData.getDefault(mContext).saveBoolean("autoconnectlast", true);
        }


        ll_theme = findViewById(R.id.ll_theme);
        theme_blue = (ImageView) findViewById(R.id.theme_blue);
        theme_dark = (ImageView) findViewById(R.id.theme_dark);
        theme_red = (ImageView) findViewById(R.id.theme_red);
        theme_green = (ImageView) findViewById(R.id.theme_green);

        theme_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedData.getDefault(MainMaterial.this).saveString("theme", "blue");
                setTheme();
            }
        });

        theme_dark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedData.getDefault(MainMaterial.this).saveString("theme", "dark");
                setTheme();
            }
        });

        theme_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedData.getDefault(MainMaterial.this).saveString("theme", "red");
                setTheme();
            }
        });

        theme_green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedData.getDefault(MainMaterial.this).saveString("theme", "green");
                setTheme();
            }
        });

        // Until "setupguide" is true, every onCreate opens SetupActivity on top of this screen;
        // nothing here sets that flag.
        if (!sharedData.getDefault(this).getBoolean("setupguide", false)) {
            Intent intent = new Intent(this, SetupActivity.class);
            startActivity(intent);
        }



        ((android.app.job.JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(new android.app.job.JobInfo.Builder(1, new ComponentName(this, messageService.class))
                .setRequiredNetworkType(android.app.job.JobInfo.NETWORK_TYPE_ANY).build());

        // Permits every operation on the main thread, network and disk access included, so
        // StrictMode does not throw on such calls, for example the stream writes in onKeyDown.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();



        // Registers with the push service with its debug output off; the callbacks only log the
        // device token on success or the error code and message on failure.
        XGPushConfig.enableDebug(this, false);
        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注册成功，设备token为：" + data);
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });

    }



    /**
     * Runs its body once: the first call sets "isfirst" and stores the current year followed by
     * the 1-based month without zero padding, so month 3 adds "3" and month 11 adds "11"; later
     * calls do nothing.
     */
    private void setTag(){
        if (!sharedData.getDefault(this).getBoolean("isfirst",false)){
            sharedData.getDefault(this).saveBoolean("isfirst",true);
            Calendar calendar=Calendar.getInstance();
            int year=calendar.get(Calendar.YEAR);
            int month=calendar.get(Calendar.MONTH)+1;
            String str=String.valueOf(year)+String.valueOf(month);
            sharedData.getDefault(this).saveString("tag",str);
        }
    }


    /**
     * Clears the mark from all four swatches first, so exactly one, the given image, shows the
     * selected icon afterwards.
     */
    private void selectColor(ImageView img) {
        theme_blue.setImageResource(R.drawable.ic_transparent);
        theme_dark.setImageResource(R.drawable.ic_transparent);
        theme_green.setImageResource(R.drawable.ic_transparent);
        theme_red.setImageResource(R.drawable.ic_transparent);
        img.setImageResource(R.drawable.ic_mood_black_24px);
    }

    private void setTheme() {
        // Falls back to "blue" when nothing is saved; any other unrecognised value matches no
        // branch and leaves the colours as they are.
        String theme = sharedData.getDefault(this).getString("theme", "blue");
        View rlRoot = findViewById(R.id.content_main);

        if (theme.equals("blue")) {
            ll_theme.setBackgroundColor(Color.parseColor("#304ffe"));
            rlRoot.setBackgroundResource(R.drawable.blue_bg);
            selectColor(theme_blue);
        } else if (theme.equals("red")) {
            ll_theme.setBackgroundColor(Color.parseColor("#bf8c2b"));
            rlRoot.setBackgroundResource(R.drawable.gold_bg);
            selectColor(theme_red);
        } else if (theme.equals("dark")) {
            ll_theme.setBackgroundColor(Color.parseColor("#1f1f1f"));
            // Dark is the one theme that uses a plain black colour rather than a drawable for the
            // root background.
            rlRoot.setBackgroundColor(Color.parseColor("#000000"));
            selectColor(theme_dark);
        } else if (theme.equals("green")) {
            ll_theme.setBackgroundColor(Color.parseColor("#0d5302"));
            rlRoot.setBackgroundResource(R.drawable.green_bg);
            selectColor(theme_green);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delays the purchase check by 1000 ms so the billing service has time to connect; if it
        // has not, the call in checkNBOfeature fails and the catch there absorbs the error until
        // the next resume.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTheme();

        // Hides the floating view whenever this screen becomes visible.
        FloatView.getDefault(this).hide();
    }

    /**
     * Linear search that stops at the first exact match and logs the outcome under a tag naming
     * the result. A null list makes the loop throw, and checkNBOfeature's catch absorbs that.
     */
    private boolean checkFeature(ArrayList<String> items, String itemName) {

        boolean result = false;
        for (String item : items) {

            if (item.equals(itemName)) {
                result = true;
                break;
            }

        }
        if (result)
            Log.i("has bought",itemName);
        else
            Log.i("has not bought",itemName);
        return result;

    }

    private void checkNBOfeature() {

        try {

            // API version 3, "inapp" products, and a null continuation token, which asks for the
            // first page of owned items.
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp",
                    null);

            Log.i("restorefeatures", "start.....");
            int response = ownedItems.getInt("RESPONSE_CODE");

            Log.i("restorefeatures", "result :" + response);
            // 0 is the billing OK code; any other response leaves every stored feature flag
            // unchanged.
            if (response == 0) {

                ArrayList<String> purchasedIdList = ownedItems
                        .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems
                        .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems
                        .getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                String continuationKey = ownedItems
                        .getString("INAPP_CONTINUATION_TOKEN");
                freePaid fp = new freePaid(this);


                // Each flag is written as true or false from the owned list, so a product missing
                // from the list is turned off, not just left alone.
                fp.setMediaController(checkFeature(purchasedIdList, "mediacontroller"));
                fp.setFullkeyboard(checkFeature(purchasedIdList, "fullkeyboard"));
                fp.setJoystick(checkFeature(purchasedIdList, "joystick"));
                fp.setRDP(checkFeature(purchasedIdList, "rdp"));
                fp.setFileExplorer(checkFeature(purchasedIdList, "fileexplorer"));




            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores or clears the binder proxy; the purchase query runs later through the handler,
     * not from these callbacks.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only when the service has connected, so an activity whose bind never completed
        // does not call unbindService.
        if (mService != null) {
            unbindService(mServiceConn);
        }
        // Drops a purchase check still pending from onResume so it cannot run after the activity
        // is destroyed.
        handler.removeMessages(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys become newline-terminated text commands on the shared output stream, and
        // returning true consumes them. If the write throws, for example with no stream open,
        // false lets the system handle the key as usual.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            try {
                sharedData.getDefault(mContext).getOutStream().write("VOLUMEDN\n".getBytes());
                return true;
            } catch (Exception e) {
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            try {
                sharedData.getDefault(mContext).getOutStream().write("VOLUMEUP\n".getBytes());
                return true;
            } catch (Exception e) {
                return false;
            }
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes the right drawer first when it is open, and leaves the activity only on a
        // later press.
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            // Read but not used in the choice below; whether the purchase counts depends only on
            // resultCode.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Only RESULT_OK records a purchase. The product id is read from the purchase JSON,
            // and exactly one freePaid setter runs for it.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    freePaid fp = new freePaid(this);
                    if (sku.equals("fullkeyboard"))
                        fp.setFullkeyboard(true);
                    else if (sku.equals("mediacontroller"))
                        fp.setMediaController(true);
                    else if (sku.equals("joystick"))
                        fp.setJoystick(true);
                    else if (sku.equals("proversion")){
                        fp.setPaidVersion();
                    }
                    else if (sku.equals("removeads"))
                        fp.setShowAds(false);
                    else if (sku.endsWith("fileexplorer"))
                        fp.setFileExplorer(true);
                    else if (sku.endsWith("rdp"))
                        fp.setRDP(true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                Log.i("onactivityresult", "purchase failed");
            }
        }
        // Called in every case, after the purchase handling, so the superclass still sees the
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Looked up on every click because the menu cases need it to open or close the drawer.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        switch (v.getId()) {
            case R.id.bt_main_menu:
                drawer.openDrawer(Gravity.RIGHT);
                break;
            // Opens the system Wi-Fi settings screen.
            case R.id.bt_wifi:
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_buypro:
                drawer.closeDrawers();
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Opens the store listing for the package id given here through the market:
                // scheme.
                i.setData(Uri.parse("market://details?id=com.melverix.wifimouse"));
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_cloud:
                drawer.closeDrawers();
                Intent intentCloud = new Intent(this, cloudID.class);
                startActivity(intentCloud);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_feedback:
                drawer.closeDrawers();
                Intent intentAbout = new Intent(this, AboutActivity.class);
                startActivity(intentAbout);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                break;
            case R.id.ll_settings:
                drawer.closeDrawers();
                Intent intentSettings = new Intent(this, GeneralActivity.class);
                startActivity(intentSettings);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_share:
                drawer.closeDrawers();
                Intent intent_share = new Intent(Intent.ACTION_SEND);
                intent_share.setType("text/plain");
                intent_share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_invite_subject));
                // The shared text is the localised share string with a fixed link appended, and
                // the user picks the sending app from a chooser.
                intent_share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content)+" http://share.example");
                startActivity(Intent.createChooser(intent_share, getString(R.string.setting_invite_friends)));
                break;
            // Unlike the other drawer entries, this one closes the drawers after starting the new
            // activity rather than before.
            case R.id.ll_guide:
                Intent intentGuide = new Intent(this, SetupActivity.class);
                startActivity(intentGuide);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                drawer.closeDrawers();
                break;
            case R.id.ll_handwriting:
                drawer.closeDrawers();
                Intent intentH = new Intent(this, HandwritingActivity.class);
                startActivity(intentH);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }





}
