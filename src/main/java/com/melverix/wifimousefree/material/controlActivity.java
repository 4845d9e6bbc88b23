/*
 * Runs the remote-control screen for one computer. It reads the server IP and name from the
 * launching intent, starts a connectThread to that IP, and turns the thread's callbacks into
 * Handler messages so password prompts and view setup run through the handler. Once the link is
 * ready, setTouchEvent builds one sender for the detected system type and gives it to the
 * touchpad, the mouse buttons, the scrollbar, the shortcut-key row and seven ViewPager2 fragments.
 * A row of ten feature icons shows, hides or switches those fragments, or opens other screens.
 * Clipboard paste and the volume keys send to the computer, and in-app purchases store unlock
 * flags.
 */
package com.melverix.wifimousefree.material;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melverix.wifimousefree.BaseActivity;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.activity.GameActivity;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.material.comkeys.comkeysItemAdapter;
import com.melverix.wifimousefree.util.ScreenUtil;
import com.melverix.wifimousefree.util.SharedViewModel;
import com.melverix.wifimousefree.util.connectThread;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.middleKeyTouch;
import com.melverix.wifimousefree.util.mouselefttouch;
import com.melverix.wifimousefree.util.mouserighttouch;
import com.melverix.wifimousefree.util.scrollbarTouch;
import com.melverix.wifimousefree.util.sender;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.util.touchpadTouch;
import com.melverix.wifimousefree.widget.PasswordDialog;
import com.melverix.wifimousefree.widget.cusHscrollview;
import com.melverix.wifimousefree.widget.purchaseDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks itself for the back button and every feature icon; onClick ignores feature icons
 * until isConnected is set.
 */
public class controlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result value from PasswordDialog that means the user confirmed; any other result ends the
     * activity with result code 100.
     */
    private final static int PWDRESULT = 1;
    ImageView keyboard1;
    ImageView player;
    ImageView fileExplorer;
    ImageView web;
    ImageView apps;
    ImageView rdp;
    ImageView game;
    ImageView shutdown;
    ImageView screenCapture;
    ImageView keyboard2;
    /**
     * Defaults to Windows. connectResult overwrites it only when the reported system is "mac" or
     * "linux", so any other string or null keeps Windows. The paste dialog reads it to choose
     * between sending text and sending keys.
     */
    int isystem = Constants.SERVER_TYPE_WINDOWS;
    private Context mContext;
    private AppCompatActivity mActivity;
    // elements relative to touchpad
    private View imgtouch;
    private ImageView iv_left_indicator;
    private ImageView iv_right_indicator;
    private mouselefttouch mlefttouch;
    private mouserighttouch mrighttouch;
    private View scrollbar;
    /**
     * Four images looked up in onViewCreated and handed to the touchpad listener through
     * setImageCircles.
     */
    private ImageView[] touchPointerImgs;
    private RecyclerView rv_comkeys;
    private ImageButton iv_mouse_left;
    private ImageButton iv_mouse_right;
    private ImageButton iv_mouse_middle;
    //connection related
    private boolean isConnected;
    private String serverIP;
    private String serverName;
    /**
     * Created in setTouchEvent and null before that, which is why the paste dialog buttons and
     * onResume check it.
     */
    private sender senderImp;
    /**
     * Replaced by doConnect on every reconnect; password checks and connection checks go to
     * whichever instance is current.
     */
    private connectThread cthread;
    Vibrator vibrator;
    /**
     * Looked up in setTouchEvent, not onViewCreated, so it stays null until the link is ready; the
     * soft keyboard callbacks check for null.
     */
    public ViewPager2 viewpager;
    private SharedViewModel viewModel;
    /**
     * Last tab id passed to switchFeature, not counting ids 6, 7 and 9. The value -1 means no tab
     * has been chosen yet, and setFeatureImage treats that as nothing to reset.
     */
    private int currentTab = -1;

    /**
     * Index is the feature id used by switchFeature: 0 keyboard1, 1 player, 2 apps, 3 rdp, 4
     * fileExplorer, 5 web, 6 keyboard2, 7 game, 8 shutdown, 9 screenCapture.
     */
    private final ImageView[] features = new ImageView[10];

    /**
     * Mirrors the last background index read by loadtouchpadbg.
     */
    private int lastChecked = -1;
    private BroadcastReceiver BReciever;

    private BillingClient billingClient;
    /**
     * Lets onResume skip the connection check on the first resume after onCreate, when doConnect
     * has only just started a thread.
     */
    private boolean isFirstResume = true;

    /**
     * Starts a purchase for a product id. The purchase screen opens later from
     * getPurchaseSKUDetail's callback, and the outcome arrives through PUListener.
     */
    public void buyINAPPItem(String item) {
        getPurchaseSKUDetail(item);
    }

    /**
     * Result code 100 is also set when the password dialog closes without confirming.
     */
    private void connectError() {
        setResult(100);
        finish();
    }

    private void showPasswordDialog() {
        PasswordDialog pd = new PasswordDialog(this);
        // The password is stored under the server IP plus "p", the same key needpassword reads, so
        // a remembered password skips this dialog on the next connect. Unchecking remember deletes
        // any stored one.
        pd.setOkClickListener((result, password, remember) -> {
            sharedData sd = sharedData.getDefault(mContext);
            String pwdkey = serverIP + "p";
            if (remember) {
                sd.saveString(pwdkey, password);
            } else {
                sd.remove(pwdkey);
            }

            // Only a confirmed result sends the password to the thread; its answer comes back
            // through verifyresult as message 5 or 6.
            if (result == PWDRESULT) {
                cthread.veryfyPassword(password);
            } else {
                setResult(100);
                finish();
            }
        });
        // Not cancelable, so back presses and outside taps do not close it.
        pd.setCancelable(false);
        // Connection callbacks can arrive while the activity is finishing or already destroyed.
        // Android rejects showing a dialog for such an activity, so the dialog is skipped.
        if (!(isFinishing() || isDestroyed())) {
            pd.show();
        }
    }

    /**
     * Created in onCreate. connectThread callbacks post message codes here so that dialogs and
     * view setup run on the thread that created the handler.
     */
    public Handler handler;


    private void showCrossCopyToast() {
        // The counter under "crosscopytint" starts at 0, so the hint shows once. The first call
        // sees 0, shows the toast and saves 1; later calls see 1 and skip it.
        int crosscopyint = sharedData.getDefault(this).getInt("crosscopytint", 0);
        if (crosscopyint < 1) {
            yaiToast.show(mContext, getString(R.string.crosscopyhint));
            crosscopyint++;
            sharedData.getDefault(this).saveInt("crosscopytint", crosscopyint);
        }
    }

    /**
     * Order matters here: views are bound first, then the handler is created, then the connection
     * starts, and billing is set up last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mActivity = this;

        // Keep-screen-on defaults to true when the setting was never saved.
        boolean keepscreen = sharedData.getDefault(this).getBoolean("keepscreen", true);
// 保持屏幕常亮
        if (keepscreen) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        viewModel = new ViewModelProvider(this).get(SharedViewModel.class);
        // Fragments post messages through the shared view model. Only "mediacontroller" and "rdp"
        // start a purchase, and the message itself is used as the product id.
        viewModel.getMessage().observe(this, message -> {
            Log.d("ControlActivity", "收到了消息: " + message);
            if (message.equals("mediacontroller") || message.equals("rdp")) {
                buyINAPPItem(message);
            }
        });
        if (sharedData.getDefault(this).getBoolean("keepscreen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_controlcomputer);

        View bt_back = findViewById(R.id.bt_back);
        vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        if (bt_back != null) {
            bt_back.setOnClickListener(this);
        }
        // Both extras come from the launching intent. serverIP is the connect target and also the
        // prefix of the saved-password key.
        serverIP = getIntent().getStringExtra("serverIP");
        serverName = getIntent().getStringExtra("serverName");
        //set the server name
        TextView tv_servername = findViewById(R.id.tv_title);
        tv_servername.setText(serverName);

        // Binds the views that exist before any connection; setTouchEvent later relies on the
        // fields filled here.
        onViewCreated();

        // Message codes: 2 connect failed, 3 password needed and none saved, 4 no password needed,
        // 5 password accepted, 6 password rejected, 7 toast text in obj. Code 1, posted on
        // success, has no case, so the controls are built only when 4 or 5 arrives.
        handler = new Handler((msg) -> {
            switch (msg.what) {
                case 2:
                    connectError();
                    break;
                case 3:
                    //show get password dialog
                    showPasswordDialog();
                    break;
                case 4:
                // Both 4 and 5 mean the link is ready to use, so both build the touch controls.
                case 5:
                    showCrossCopyToast();
                    setTouchEvent();
                    break;
                case 7:
                    yaiToast.show(this, (String) msg.obj);
                    break;
                // A rejected password reopens the same dialog so the user can try again.
                case 6:
                    showPasswordDialog();
                    break;
            }
            return true;
        });
        // The handler must exist before doConnect, because the thread's callbacks post to it.
        doConnect();
        // Pending one-time purchases are allowed, and the client reconnects to the billing service
        // by itself after a drop. Purchase results arrive in PUListener.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        billingClient = BillingClient.newBuilder(this).setListener(PUListener).enablePendingPurchases(pendingPurchasesParams).enableAutoServiceReconnection().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.i("onBillingDisconnected", "disconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }
        });
    }

    /**
     * Creates a fresh connectThread for serverIP and starts it. It is called from onCreate, and
     * again from onResume when a connection check reports a drop.
     */
    private void doConnect() {
        cthread = new connectThread(serverIP);
        cthread.registerListener(new connectThread.Listener() {
            @Override
            public void connectResult(boolean success, Socket socket, String system) {
                // On success the socket and IP are stored on the application object, which
                // onKeyDown later uses through sendTcpAsync. The server is also saved as the last
                // connected one.
                if (success) {
                    rmapplication myapp = (rmapplication) getApplication();
                    myapp.setSocket(socket);
                    myapp.setComputerIP(serverIP);
                    sharedData.getDefault(mContext).saveString("lastconnectedname", serverName);
                    sharedData.getDefault(mContext).saveString("lastconnectedip", serverIP);
                    // For example, "mac" selects the Mac type, while "windows", an unknown string
                    // or null leave the current value.
                    if (system != null) {
                        switch (system) {
                            case "mac":
                                isystem = Constants.SERVER_TYPE_MAC;
                                break;
                            case "linux":
                                isystem = Constants.SERVER_TYPE_LINUX;
                                break;
                        }
                    }
                    // setTouchEvent reads this type back from the application when it builds the
                    // sender.
                    myapp.setComputerSystem(isystem);
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void needpassword(boolean needPassword) {
                // A saved password is sent straight to verification with no dialog. An empty
                // stored value counts as none, so message 3 asks the user instead.
                if (needPassword) {
                    //need password,check if password is saved;
                    String mp = sharedData.getDefault(mContext).getString(serverIP + "p", "");
                    if (!mp.isEmpty()) {
                        cthread.veryfyPassword(mp);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(4);
                }
            }

            @Override
            public void verifyresult(boolean result) {
                if (result) {
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(6);
                }
            }

            @Override
            public void luminate(boolean lum) {
                // Both flags are stored together from the server's answer; the keyboard2 branch in
                // switchFeature reads the full-keyboard flag.
                freePaid fp = new freePaid(mContext);
                if (lum) {
                    fp.setLuminatiFullkeyboard(true);
                    fp.setLuminatiJoystick(true);
                } else {
                    fp.setLuminatiFullkeyboard(false);
                    fp.setLuminatiJoystick(false);
                }
            }
        });
        // The listener is registered before start, so it is already in place when the thread
        // reports.
        cthread.start();
    }

    /**
     * Swaps feature icons between the pressed "_down" image and the normal image. frontid is the
     * newly chosen tab and backid the previous one. Ids 6, 7 and 9 have no pressed image and are
     * ignored, and -1 means there was no previous tab.
     */
    private void setFeatureImage(int backid, int frontid) {
        if (frontid == 7 || frontid == 6 || frontid == 9) {
            return;
        }
        // switchFeature sets the pager visibility before calling here, so a hidden pager means the
        // same tab was toggled off and only its icon goes back to normal. Example: tapping
        // keyboard1 (0) twice hides the pager, arrives here with backid 0 and restores
        // ic_keyboard1.
        if (viewpager.getVisibility() == View.GONE) {
            if (backid == 7 || backid == 6 || backid == 9 || backid == -1) {
                return;
            }
            if (backid == 0) {
                keyboard1.setImageResource(R.mipmap.ic_keyboard1);
            } else if (backid == 1) {
                player.setImageResource(R.mipmap.ic_movie);
            } else if (backid == 2) {
                apps.setImageResource(R.mipmap.ic_apps);
            } else if (backid == 3) {
                rdp.setImageResource(R.mipmap.ic_laptop);
            } else if (backid == 4) {
                fileExplorer.setImageResource(R.mipmap.ic_file_explorer);
            } else if (backid == 5) {
                web.setImageResource(R.mipmap.ic_web);
            } else if (backid == 8) {
                shutdown.setImageResource(R.mipmap.shutdown);
            }
            return;
        }

        // With the pager visible, the new tab's icon is marked pressed first.
        if (frontid == 0) {
            keyboard1.setImageResource(R.mipmap.ic_keyboard1_down);
        } else if (frontid == 1) {
            player.setImageResource(R.mipmap.ic_movie_down);
        } else if (frontid == 2) {
            apps.setImageResource(R.mipmap.ic_apps_down);
        } else if (frontid == 3) {
            rdp.setImageResource(R.mipmap.ic_laptop_down);
        } else if (frontid == 4) {
            fileExplorer.setImageResource(R.mipmap.ic_file_explorer_down);
        } else if (frontid == 5) {
            web.setImageResource(R.mipmap.ic_web_down);
        } else if (frontid == 8) {
            shutdown.setImageResource(R.mipmap.shutdown_down);
        }

        // Then the previous icon is restored, unless it is the same tab (toggled back on) or has
        // no pressed image. Example: moving from player (1) to web (5) sets ic_web_down and
        // restores ic_movie.
        if (frontid == backid || backid == 7 || backid == 6 || backid == 9 || backid == -1) {
            return;
        }

        if (backid == 0) {
            keyboard1.setImageResource(R.mipmap.ic_keyboard1);
        } else if (backid == 1) {
            player.setImageResource(R.mipmap.ic_movie);
        } else if (backid == 2) {
            apps.setImageResource(R.mipmap.ic_apps);
        } else if (backid == 3) {
            rdp.setImageResource(R.mipmap.ic_laptop);
        } else if (backid == 4) {
            fileExplorer.setImageResource(R.mipmap.ic_file_explorer);
        } else if (backid == 5) {
            web.setImageResource(R.mipmap.ic_web);
        } else if (backid == 8) {
            shutdown.setImageResource(R.mipmap.shutdown);
        }
    }

    /**
     * Handles a tap on a feature icon, where id is its index in features. Ids 0 to 5 and 8 are
     * pager tabs. Id 6 opens the full keyboard or a purchase dialog, 7 opens GameActivity, and 9
     * asks the computer for a screen capture.
     */
    private void switchFeature(int id) {

        if (vibrator != null) {
            // A 20 ms one-shot vibration at amplitude 100 on every tap, before any branch.
            vibrator.vibrate(VibrationEffect.createOneShot(20, 100));
        }
        // Tab state changes only for pager tabs; ids 6, 7 and 9 leave currentTab and the pager as
        // they are.
        if (id != 7 && id != 6 && id != 9) {
            int lstid = this.currentTab;
            this.currentTab = id;

            // Tapping the current tab toggles the pager, and for the keyboard tab the view model
            // is also told "show" or "hide". Tapping a different tab only makes sure the pager is
            // visible.
            if (id == lstid) {
                if (viewpager.getVisibility() == View.GONE) {
                    viewpager.setVisibility(View.VISIBLE);
                    if (id == 0) {
                        viewModel.sendMessage("show");
                    }
                } else {
                    viewpager.setVisibility(View.GONE);
                    if (id == 0) {
                        viewModel.sendMessage("hide");
                    }
                }
            } else {
                if (viewpager.getVisibility() == View.GONE) {
                    viewpager.setVisibility(View.VISIBLE);
                }
            }
            setFeatureImage(lstid, id);
        }

        if(id == 7){
            Intent gintent = new Intent(mContext, GameActivity.class);
            startActivity(gintent);
            return;
        }
// 点击了keyboard2
        if (id == 6) {
            freePaid fp = new freePaid(this);
            // Any one of three flags unlocks the full keyboard: bought separately, the paid
            // version, or granted by the server through luminate.
            if (fp.isfullkeyboard() || fp.isPaidVersion() || fp.isLuminatifullkeyboard()) {
                Intent intent = new Intent(this, MaterialFullKeyboardActivity.class);
                startActivity(intent);
            } else {
                purchaseDialog pd = new purchaseDialog(this);
                pd.setCover(R.mipmap.purchase_fullscreen);
                pd.setPurchaseTitle(R.string.features_simulate);
                pd.setContent(getString(R.string.features_purchase_fullkeyboard));
                pd.setOkClickListener(() -> {
                    buyINAPPItem("fullkeyboard");
                });
                pd.show();
            }
            return;
        }
// 点击了screenCapture
        if (id == 9) {
            // Sent as a text command through the sender; nothing changes on the phone.
            senderImp.send_string_message("screenCapture");
            return;
        }
// 点击了其它
        ColorStateList greyTint = ColorStateList.valueOf(getResources().getColor(R.color.colorBottomItem, null));
        ColorStateList orangeTint = ColorStateList.valueOf(getResources().getColor(R.color.selected_color, null));

        for (int i = 0; i < features.length; i++) {
            if (id == i) {
                features[i].setBackgroundTintList(orangeTint);
                features[i].setColorFilter(ContextCompat.getColor(this, R.color.selected_color));
            } else {
                features[i].setBackgroundTintList(greyTint);
                features[i].setColorFilter(ContextCompat.getColor(this, R.color.colorBottomItem));
            }
        }

        // Ids 0 to 5 match pager positions directly.
        if (id == 0) {
            viewpager.setCurrentItem(id, false);
            return;
        }
        if (id == 1) {
            viewpager.setCurrentItem(id, false);
            return;
        }
        if (id == 2) {
            viewpager.setCurrentItem(id, false);
            return;
        }
        if (id == 3) {
            viewpager.setCurrentItem(id, false);
            return;
        }
        if (id == 4) {
            viewpager.setCurrentItem(id, false);
            return;
        }
        if (id == 5) {
            viewpager.setCurrentItem(id, false);
            return;
        }
        // Shutdown is id 8 but sits at pager position 6, because keyboard2 and game have no
        // fragment. Example: 8 - 2 = 6, the shutdownFragment added last in setTouchEvent.
        if (id == 8) {
            viewpager.setCurrentItem(id - 2, false);
        }
    }

    /**
     * The back button works at any time. Feature icons are matched by view id only after
     * setTouchEvent has set isConnected.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            finish();
            return;
        }
        if (isConnected) {
            for (int i = 0; i < features.length; i++) {
                if (v.getId() == features[i].getId()) {
                    switchFeature(i);
                    return;
                }
            }
        }
    }

    /**
     * Chooses the touchpad background from the saved index "lastbg" into the bgimgs array. Index 0
     * shows the empty background, the last index loads a user-chosen image URI, and any other
     * index uses that array entry.
     */
    private void loadtouchpadbg() {
        ImageView iv_bg = findViewById(R.id.all_bg);
        Resources res = getResources();
        TypedArray imgArr = res.obtainTypedArray(R.array.bgimgs);
        int lastimg = sharedData.getDefault(this).getInt("lastbg", 0);
        if (lastimg != lastChecked) {
            lastChecked = lastimg;
        }
        // Example: with a six-entry array, index 5 is the custom-image slot.
        if (lastimg == imgArr.length() - 1) {
            String pth = sharedData.getDefault(this).getString("custouchpadbg", "");
            try {
// check to see if we have storage permission
                ParcelFileDescriptor pf = mContext.getContentResolver().openFileDescriptor(Uri.parse(pth), "r");
                try {
                    iv_bg.setImageURI(Uri.parse(pth));
                } catch (Exception e1) {
                } finally {
                    if (pf != null) {
                        try {
                            // The descriptor is not otherwise used, so it is closed once the image
                            // has been set.
                            pf.close();
                        } catch (IOException e2) {
                        }
                    }
                }
            } catch (FileNotFoundException | SecurityException ex) {
            }
        } else {
            if (lastimg == 0) {
                iv_bg.setImageResource(R.drawable.nonebg);
            } else {
                iv_bg.setImageResource(imgArr.getResourceId(lastimg, 0));
            }
        }
        // A TypedArray must be recycled after use; every branch above, including swallowed errors,
        // reaches this line.
        imgArr.recycle();
    }

    /**
     * Re-reads settings each time the screen comes back, for example after returning from
     * settingsActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadtouchpadbg();
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            // On later resumes the current thread is asked to check its link; a disconnected
            // report starts a new connectThread through doConnect.
            cthread.registerDisconnectListener((isconnected) -> {
                if (!isconnected) {
                    doConnect();
                }
            });
            cthread.detectConnection();
        }
        // The sender and the mouse button handlers exist only after setTouchEvent, hence the null
        // checks; each one re-reads its config through refreshConfig.
        if (senderImp != null) {
            senderImp.refreshConfig();
        }
        if (mlefttouch != null) {
            mlefttouch.refreshConfig();
        }
        if (mrighttouch != null) {
            mrighttouch.refreshConfig();
        }
        //refresh scrollbar
        boolean bscrollbar = sharedData.getDefault(this).getBoolean("scrollbar", false);
        if (bscrollbar) {
            scrollbar.setVisibility(View.VISIBLE);
        } else {
            scrollbar.setVisibility(View.GONE);
        }

        refreshComkeysList();
    }

    //OTHER related
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued connection messages so they are not handled after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shows or hides the shortcut-key row, which is shown by default, and attaches a new adapter
     * built with the current sender. It returns at once if the row has not been bound yet.
     */
    private void refreshComkeysList() {
        if (rv_comkeys == null) {
            return;
        }
        boolean comkeysvisible = sharedData.getDefault(this).getBoolean("showcomkeys", true);
        if (comkeysvisible) {
            rv_comkeys.setVisibility(View.VISIBLE);
        } else {
            rv_comkeys.setVisibility(View.GONE);
        }
        comkeysItemAdapter adapter_comkeys = new comkeysItemAdapter(this, senderImp);
        rv_comkeys.setAdapter(adapter_comkeys);
    }

    /**
     * Builds every input handler around one sender for the computer's system type, creates the
     * pager and its fragments, and finally sets isConnected. It runs on each message 4 or 5, so a
     * reconnect rebuilds all of these objects.
     */
    public void setTouchEvent() {
        rmapplication myapp = (rmapplication) getApplication();
        int sender_system = myapp.getComputerSystem();
        senderImp = new sender(this, sender_system);
        touchpadTouch tpt = new touchpadTouch(sender_system);
        // Touch icon size is 62 dp, converted to pixels for this screen.
        tpt.setTouchIconSize((int) ScreenUtil.dpToPx(this, 62));
        tpt.setSender(senderImp);
        tpt.setImageCircles(touchPointerImgs);

        imgtouch.setOnTouchListener(tpt);
        middleKeyTouch mkt = new middleKeyTouch(sender_system);
        mkt.setSender(senderImp);
        iv_mouse_middle.setOnTouchListener(mkt);

        mlefttouch = new mouselefttouch(this, sender_system);
        mlefttouch.setSender(senderImp);
        iv_mouse_left.setOnTouchListener(mlefttouch);

        mrighttouch = new mouserighttouch(this, sender_system);
        mrighttouch.setSender(senderImp);
        iv_mouse_right.setOnTouchListener(mrighttouch);

        scrollbarTouch sbt = new scrollbarTouch(sender_system);
        sbt.setSender(senderImp);
        scrollbar.setOnTouchListener(sbt);

        // rv_comkeys is bound here, not in onViewCreated, so refreshComkeysList does nothing
        // before the first ready connection.
        rv_comkeys = findViewById(R.id.rv_comkeys);
// set layoutmanager, single row
        GridLayoutManager layoutmanager = new GridLayoutManager(this, 1);
        layoutmanager.setOrientation(GridLayoutManager.HORIZONTAL);

        rv_comkeys.setLayoutManager(layoutmanager);
        refreshComkeysList();

        computerControlFragmentAdapter adapter = new computerControlFragmentAdapter(this);
        viewpager = findViewById(R.id.viewpager);
        // Swiping is off, so pages change only through switchFeature; pager state is also not
        // saved with the activity.
        viewpager.setUserInputEnabled(false);
        viewpager.setAdapter(adapter);
        viewpager.setSaveEnabled(false);
        //add fragments in the order of the feature tabs
        adapter.addFragment(new keyboardFragment());
        adapter.addFragment(new mediaFragment());
        adapter.addFragment(new applicationFragment());
        adapter.addFragment(new rdpFragment());
        adapter.addFragment(new FileFragment());
        adapter.addFragment(new webFragment());
        adapter.addFragment(new shutdownFragment());
        // Set last, so feature clicks start working only once every object above exists.
        isConnected = true;
    }

    /**
     * Binds the views that need no connection: touchpad, mouse buttons, scroll indicators, pointer
     * images, toolbar icons and the ten feature icons. It also attaches the listeners that do not
     * use the sender.
     */
    public void onViewCreated() {
        imgtouch = findViewById(R.id.mac_touchpad_view);
        iv_mouse_left = findViewById(R.id.iv_mouse_left);
        iv_mouse_right = findViewById(R.id.iv_mouse_right);
        cusHscrollview hsv = findViewById(R.id.hscroll_view);
        iv_mouse_middle = findViewById(R.id.iv_mouse_middle);
        iv_left_indicator = findViewById(R.id.iv_left_indicator);
        iv_right_indicator = findViewById(R.id.iv_right_indicator);
        // The indicators show which way the horizontal bar can still scroll. At the left end only
        // the right arrow shows, at the right end only the left arrow shows, and leaving either
        // end brings that side's arrow back.
        hsv.setScrollStateListener(new cusHscrollview.IScrollStateListener() {
            @Override
            public void onScrollMostLeft() {
                iv_right_indicator.setVisibility(View.VISIBLE);
                iv_left_indicator.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollFromMostLeft() {
                iv_left_indicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollMostRight() {
                iv_left_indicator.setVisibility(View.VISIBLE);
                iv_right_indicator.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollFromMostRight() {
                iv_right_indicator.setVisibility(View.VISIBLE);
            }
        });

        touchPointerImgs = new ImageView[4];
        touchPointerImgs[0] = findViewById(R.id.iv_1);
        touchPointerImgs[1] = findViewById(R.id.iv_2);
        touchPointerImgs[2] = findViewById(R.id.iv_3);
        touchPointerImgs[3] = findViewById(R.id.iv_4);
//scan view
        ImageView iv_scanview = findViewById(R.id.iv_scan);
        PackageManager manager = getPackageManager();
        boolean hascamera = manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        // The scan icon is hidden on devices without any camera.
        if (!hascamera) {
            iv_scanview.setVisibility(View.GONE);
        }
        iv_scanview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("scan", "scanbutton");
                // Logs a scan_event analytics event before opening ScanActivity.
                FirebaseAnalytics.getInstance(mContext).logEvent("scan_event", bundle);
                Intent sintent = new Intent(mContext, ScanActivity.class);
                startActivity(sintent);
            }
        });
//paste view
        ImageView iv_paste = findViewById(R.id.iv_paste);
        iv_paste.setVisibility(View.VISIBLE);
        // Only the first clipboard item is used. A missing clip, a missing item, an item without
        // text or empty text each show the same no-text toast.
        iv_paste.setOnClickListener((View v) -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return;
            }
            ClipData cd = clipboard.getPrimaryClip();
            if (cd == null) {
                yaiToast.show(mContext, getString(R.string.notextonclipboard));
                return;
            }
            ClipData.Item item = cd.getItemAt(0);
            if (item == null) {
                yaiToast.show(mContext, getString(R.string.notextonclipboard));
                return;
            }
            if (item.getText() == null) {
                String pastedata = getString(R.string.notextonclipboard);
                yaiToast.show(mContext, pastedata);
                return;
            }
            String itemContent = item.getText().toString();
            if (itemContent.isEmpty()) {
                String pastedata = getString(R.string.notextonclipboard);
                yaiToast.show(mContext, pastedata);
                return;
            }
// show a dialog to let user edit the text
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme);
            EditText ett = new EditText(this);
            ett.setText(itemContent);
            ett.setMinLines(3);
            ett.setTextSize(14);
            ett.setMaxLines(14);
            ett.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

            // 16 dp of padding converted to pixels; for example, density 2.0 gives 32 px.
            int padding_in_px = (int) (16 * getResources().getDisplayMetrics().density);
            ett.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
            builder.setView(ett);
            builder.setTitle(getString(R.string.clipcontent) + ":");
            builder.setPositiveButton(android.R.string.paste, (DialogInterface dialog, int which) -> {
                // senderImp is null until setTouchEvent runs, so tapping before the link is ready
                // sends nothing.
                if (senderImp == null) {
                    return;
                }
                String sendcontent = ett.getText().toString();
                // For Windows, each newline is replaced by the two characters backslash and n and
                // sent as text. Mac and Linux get the text through send_string_keys.
                if (isystem == Constants.SERVER_TYPE_WINDOWS) {
                    sendcontent = sendcontent.replace("\n", "\\n");
                    senderImp.send_string_text(sendcontent);
                } else {
                    senderImp.send_string_keys(sendcontent);
                }
            });

            // The negative button asks the computer to open a web page, with the URL-encoded text
            // in the q parameter.
            builder.setNegativeButton(getString(R.string.translate), (DialogInterface dialog, int which) -> {
                if (senderImp == null) {
                    return;
                }
                try {
                    // URLEncoder turns spaces into "+" and percent-encodes reserved characters.
                    // UTF-8 is a charset every Java platform must support.
                    String urlcontent = ett.getText().toString();
                    senderImp.send_string_message("browser openurl https://contextai.vendor.example/?q=" + URLEncoder.encode(urlcontent, "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                }
            });
            // The neutral button sends the same open-URL command, but with the text in the
            // writemail parameter.
            builder.setNeutralButton(getString(R.string.rewriting), (DialogInterface dialog, int which) -> {
                if (senderImp == null) {
                    return;
                }
                try {
                    String urlcontent = ett.getText().toString();
                    senderImp.send_string_message("browser openurl https://contextai.vendor.example/?writemail=" + URLEncoder.encode(urlcontent, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            });

            builder.show();
        });
// menu view
        ImageView iv_menu_icon = findViewById(R.id.iv_menu);
        iv_menu_icon.setVisibility(View.VISIBLE);
        iv_menu_icon.setOnClickListener(v -> {
            // Settings changed there are picked up by onResume when this screen returns.
            Intent intent = new Intent(mContext, settingsActivity.class);
            startActivity(intent);
        });

        // The pager height follows the soft keyboard: the height from either callback is copied
        // into the pager's layout params, and only a changed value triggers a new layout. The cast
        // requires the pager's layout params to be LinearLayout ones.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (viewpager != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewpager.getLayoutParams();
                    if (height != layoutParams.height) {
                        layoutParams.height = height;
                        viewpager.setLayoutParams(layoutParams);
                    }
                }
            }

            @Override
            public void keyBoardHide(int height) {
                if (viewpager != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewpager.getLayoutParams();
                    if (height != layoutParams.height) {
                        layoutParams.height = height;
                        viewpager.setLayoutParams(layoutParams);
                    }
                }
            }
        });
        keyboard1 = findViewById(R.id.keyboard1);
        player = findViewById(R.id.player);
        fileExplorer = findViewById(R.id.fileExplorer);
        web = findViewById(R.id.web);
        apps = findViewById(R.id.apps);
        rdp = findViewById(R.id.rdp);
        game = findViewById(R.id.game);
        keyboard2 = findViewById(R.id.keyboard2);

        shutdown = findViewById(R.id.shutdown);
        screenCapture = findViewById(R.id.screenCapture);


        // This order defines the feature ids that onClick and switchFeature use.
        features[0] = keyboard1;
        features[1] = player;
        features[2] = apps;
        features[3] = rdp;
        features[4] = fileExplorer;
        features[5] = web;
        features[6] = keyboard2;
        features[7] = game;
        features[8] = shutdown;
        features[9] = screenCapture;
        for (ImageView feature : features) {
            feature.setOnClickListener(this);
        }

        // The scrollbar gets its touch listener in setTouchEvent, and its visibility is set in
        // onResume.
        scrollbar = findViewById(R.id.scrollbar);
    }


    /**
     * Opens the help page with a view intent; any failure, such as no app to handle it, is
     * ignored.
     */
    private void openPortal() {
        try {
            Uri uri = Uri.parse("https://wifimouse.vendor.example/help/wifimousehelp.html");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } catch (Exception e) {
        }
    }

    /**
     * Volume keys are consumed and sent to the computer as newline-terminated commands through the
     * application, so the phone's own volume does not change. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            rmapplication myapp = (rmapplication) getApplication();
            myapp.sendTcpAsync("VOLUMEDN" + "\n");
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            rmapplication myapp = (rmapplication) getApplication();
            myapp.sendTcpAsync("VOLUMEUP" + "\n");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives purchase results from the billing client. On OK or already-owned, each purchased
     * but unacknowledged item is acknowledged, then the three known product ids are checked and
     * their flags stored. Other response codes and a null list change nothing.
     */
    private final PurchasesUpdatedListener PUListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                if (list != null) {
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                                });
                            }
                        }
                    }

                    // This listener only sets flags to true; a list without a product leaves that
                    // product's flag as it was.
                    freePaid fp = new freePaid(mContext);
                    if (checkFeature(list, "mediacontroller")) {
                        fp.setMediaController(true);
                    }
                    if (checkFeature(list, "fullkeyboard")) {
                        fp.setFullkeyboard(true);
                    }
                    if (checkFeature(list, "rdp")) {
                        fp.setRDP(true);
                    }
                }
            }
        }
    };


    /**
     * Returns true if any entry in the list is in the purchased state and includes the product id;
     * pending entries do not count.
     */
    private boolean checkFeature(List<Purchase> purchaseList, String skuID) {
        for (Purchase purchase : purchaseList) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains(skuID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queries details for one one-time product, then launches the purchase screen from the
     * callback. A query that is not OK ends silently.
     */
    private void getPurchaseSKUDetail(String skuID) {

        List<QueryProductDetailsParams.Product> queryProductDetailsParamsList = new ArrayList<>();
        queryProductDetailsParamsList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).
                setProductId(skuID).build());
        QueryProductDetailsParams.Builder queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder();
        queryProductDetailsParams.setProductList(queryProductDetailsParamsList);
// query productDetailsResponsed
        ProductDetailsResponseListener productDetailsResponsed = (billingResult, productDetailsList) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                return;
            }
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            // Uses the first returned product, since only one was requested.
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetailsList.getProductDetailsList().get(0)).build());

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList).build();
            // launchBillingFlow needs an Activity, hence mActivity rather than mContext.
            billingClient.launchBillingFlow(mActivity, billingFlowParams);
        };
// Query the product details async
        billingClient.queryProductDetailsAsync(queryProductDetailsParams.build(), productDetailsResponsed);
    }
}
