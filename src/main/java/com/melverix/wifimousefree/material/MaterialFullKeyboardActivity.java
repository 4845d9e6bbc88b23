/*
 * Runs a full-screen remote-input screen that combines a touch keyboard image, a touchpad area and
 * three mouse buttons, with every touch handler sharing one sender object. onCreate reads the
 * computer system type from the application object, looks up the views and then calls
 * setTouchEvent, which creates that sender and attaches the touchpad and keyboard listeners. After
 * that it attaches the middle, left and right button listeners. Five language buttons swap the
 * keyboard image and highlight the chosen button, and the arrow button switches between showing
 * the keyboard and showing the mouse buttons. onResume calls refreshConfig on the sender and on
 * the left and right button handlers.
 */
package com.melverix.wifimousefree.material;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.Russia_keyboard;
import com.melverix.wifimousefree.util.ScreenUtil;
import com.melverix.wifimousefree.util.middleKeyTouch;
import com.melverix.wifimousefree.util.mouselefttouch;
import com.melverix.wifimousefree.util.mouserighttouch;
import com.melverix.wifimousefree.util.sender;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.util.touchpadTouch;

import java.util.Locale;

public class MaterialFullKeyboardActivity extends AppCompatActivity {
    /**
     * Null until setTouchEvent creates it in onCreate. The same instance is then given to the
     * touchpad, keyboard and all three mouse button listeners.
     */
    private sender senderImp;
    private View imgtouch;
    private TextView bt_russian, bt_korea, bt_english, bt_french, bt_german;
    private ImageButton bt_hide;
    private ImageView iv_touch_keyboard;
    private ImageView iv_select1;
    private ImageView iv_select2;
    private View ll_mousebuttons;
    private mouselefttouch mlefttouch;
    private mouserighttouch mrighttouch;
    /**
     * The four pointer indicator images, handed to the touchpad listener through setImageCircles.
     */
    private ImageView[] touchPointerImgs;
    /**
     * Overwritten in onCreate from the application before any listener is built. Only
     * SERVER_TYPE_MAC selects the mac keyboard images, and every other value gets the win images.
     */
    private int isystem = Constants.SERVER_TYPE_WINDOWS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The preference defaults to true, so the screen is kept on unless "keepscreen" was stored
        // as false.
        boolean isLight = sharedData.getDefault(this).getBoolean("keepscreen", true);
        if (isLight) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.activity_russian);
        // Must be read before setTouchEvent and the mouse button constructors, because they
        // receive it as an int. A later change in the application is not seen by this screen until
        // it is recreated.
        isystem = ((rmapplication) getApplication()).getComputerSystem();
        imgtouch = findViewById(R.id.al_vtouch);

        iv_touch_keyboard = findViewById(R.id.iv_touch_keyboard);
        bt_hide = findViewById(R.id.bt_hide);
        bt_russian = findViewById(R.id.bt_russian);
        bt_french = findViewById(R.id.bt_french);
        bt_english = findViewById(R.id.bt_english);
        bt_korea = findViewById(R.id.bt_korea);
        bt_german = findViewById(R.id.bt_german);
        ll_mousebuttons = findViewById(R.id.ll_mousebuttons);


        // Built after setContentView so the lookups find the views. It must exist before
        // setTouchEvent runs, because setTouchEvent passes this array to the touchpad listener.
        touchPointerImgs = new ImageView[]{
                findViewById(R.id.iv_1),
                findViewById(R.id.iv_2),
                findViewById(R.id.iv_3),
                findViewById(R.id.iv_4)
        };


        // Back closes this screen with finish().
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
        // The up arrow matches the branch of the toggle where the keyboard and language buttons
        // are shown.
        bt_hide.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
        // Only View.INVISIBLE counts as hidden, so any other state takes the hide branch. Hiding
        // uses INVISIBLE rather than GONE, which keeps the keyboard's and language buttons' layout
        // space while the mouse button row switches between GONE and VISIBLE.
        bt_hide.setOnClickListener(v -> {
            if (iv_touch_keyboard.getVisibility() == View.INVISIBLE) {
                iv_touch_keyboard.setVisibility(View.VISIBLE);
                ll_mousebuttons.setVisibility(View.GONE);
                bt_hide.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
                bt_russian.setVisibility(View.VISIBLE);
                bt_french.setVisibility(View.VISIBLE);
                bt_english.setVisibility(View.VISIBLE);
                bt_korea.setVisibility(View.VISIBLE);
                bt_german.setVisibility(View.VISIBLE);
            } else {
                iv_touch_keyboard.setVisibility(View.INVISIBLE);
                ll_mousebuttons.setVisibility(View.VISIBLE);
                bt_hide.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
                bt_russian.setVisibility(View.INVISIBLE);
                bt_french.setVisibility(View.INVISIBLE);
                bt_english.setVisibility(View.INVISIBLE);
                bt_korea.setVisibility(View.INVISIBLE);
                bt_german.setVisibility(View.INVISIBLE);
            }
        });
        // All five language listeners follow one pattern. Every button is reset to
        // language_item_bg, the chosen one gets language_item_select_bg and white text, the others
        // get grey #606060 text, and then the keyboard image is picked by isystem. Adding a
        // language means editing every listener as well as the hide toggle.
        bt_korea.setOnClickListener(v -> {
            bt_german.setBackgroundResource(R.drawable.language_item_bg);
            bt_russian.setBackgroundResource(R.drawable.language_item_bg);
            bt_french.setBackgroundResource(R.drawable.language_item_bg);
            bt_english.setBackgroundResource(R.drawable.language_item_bg);
            bt_korea.setBackgroundResource(R.drawable.language_item_select_bg);
            bt_russian.setTextColor(Color.parseColor("#606060"));
            bt_german.setTextColor(Color.parseColor("#606060"));
            bt_french.setTextColor(Color.parseColor("#606060"));
            bt_english.setTextColor(Color.parseColor("#606060"));
            bt_korea.setTextColor(Color.parseColor("#ffffff"));
            // The mac image is used only for SERVER_TYPE_MAC, and the win image is used for every
            // other system type.
            if (isystem == Constants.SERVER_TYPE_MAC) {
                iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_korea_mac);
            } else {
                iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_korea_win);
            }
        });
        bt_russian.setOnClickListener(v -> {
            bt_german.setBackgroundResource(R.drawable.language_item_bg);
            bt_russian.setBackgroundResource(R.drawable.language_item_select_bg);
            bt_french.setBackgroundResource(R.drawable.language_item_bg);
            bt_english.setBackgroundResource(R.drawable.language_item_bg);
            bt_korea.setBackgroundResource(R.drawable.language_item_bg);
            bt_russian.setTextColor(Color.parseColor("#ffffff"));
            bt_french.setTextColor(Color.parseColor("#606060"));
            bt_english.setTextColor(Color.parseColor("#606060"));
            bt_korea.setTextColor(Color.parseColor("#606060"));
            bt_german.setTextColor(Color.parseColor("#606060"));
            if (isystem == Constants.SERVER_TYPE_MAC) {
                iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_russian_mac);
            } else {
                iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_russian_win);
            }
        });
        bt_french.setOnClickListener(v -> {
            bt_german.setBackgroundResource(R.drawable.language_item_bg);
            bt_russian.setBackgroundResource(R.drawable.language_item_bg);
            bt_french.setBackgroundResource(R.drawable.language_item_select_bg);
            bt_english.setBackgroundResource(R.drawable.language_item_bg);
            bt_korea.setBackgroundResource(R.drawable.language_item_bg);
            bt_russian.setTextColor(Color.parseColor("#606060"));
            bt_french.setTextColor(Color.parseColor("#ffffff"));
            bt_english.setTextColor(Color.parseColor("#606060"));
            bt_korea.setTextColor(Color.parseColor("#606060"));
            bt_german.setTextColor(Color.parseColor("#606060"));
            if (isystem == Constants.SERVER_TYPE_MAC) {
                iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_french_mac);
            } else {
                iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_french_win);
            }
        });
        bt_german.setOnClickListener(v -> {
            bt_german.setBackgroundResource(R.drawable.language_item_select_bg);
            bt_russian.setBackgroundResource(R.drawable.language_item_bg);
            bt_french.setBackgroundResource(R.drawable.language_item_bg);
            bt_english.setBackgroundResource(R.drawable.language_item_bg);
            bt_korea.setBackgroundResource(R.drawable.language_item_bg);
            bt_russian.setTextColor(Color.parseColor("#606060"));
            bt_french.setTextColor(Color.parseColor("#606060"));
            bt_english.setTextColor(Color.parseColor("#606060"));
            bt_german.setTextColor(Color.parseColor("#ffffff"));
            bt_korea.setTextColor(Color.parseColor("#606060"));
            if (isystem == Constants.SERVER_TYPE_MAC) {
                iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_german_mac);
            } else {
                iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_german_win);
            }
        });
        bt_english.setOnClickListener(v -> {
            bt_german.setBackgroundResource(R.drawable.language_item_bg);
            bt_russian.setBackgroundResource(R.drawable.language_item_bg);
            bt_french.setBackgroundResource(R.drawable.language_item_bg);
            bt_english.setBackgroundResource(R.drawable.language_item_select_bg);
            bt_korea.setBackgroundResource(R.drawable.language_item_bg);
            bt_russian.setTextColor(Color.parseColor("#606060"));
            bt_french.setTextColor(Color.parseColor("#606060"));
            bt_english.setTextColor(Color.parseColor("#ffffff"));
            bt_korea.setTextColor(Color.parseColor("#606060"));
            bt_german.setTextColor(Color.parseColor("#606060"));
            if (isystem == Constants.SERVER_TYPE_MAC) {
                iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_english_mac);
            } else {
                iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_english_win);
            }
        });

        iv_select1 = findViewById(R.id.iv_select1);
        iv_select2 = findViewById(R.id.iv_select2);

        // This call must stay before the mouse button setup below. It is what assigns senderImp,
        // so moving it later would hand null to setSender.
        setTouchEvent();
        ImageButton middleKey = findViewById(R.id.iv_mouse_middle);
        ImageButton left = findViewById(R.id.iv_mouse_left);
        ImageButton right = findViewById(R.id.iv_mouse_right);

        // The middle button handler gets only the system type and the sender. Unlike the left and
        // right handlers, it is not kept in a field and is not refreshed in onResume.
        middleKeyTouch midtouch = new middleKeyTouch(isystem);
        midtouch.setSender(senderImp);
        middleKey.setOnTouchListener(midtouch);

        mlefttouch = new mouselefttouch(this, isystem);
        mlefttouch.setSender(senderImp);
        left.setOnTouchListener(mlefttouch);

        mrighttouch = new mouserighttouch(this, isystem);
        mrighttouch.setSender(senderImp);
        right.setOnTouchListener(mrighttouch);

        // Preselect the keyboard layout matching the device language
        switch (Locale.getDefault().getLanguage()) {
            // callOnClick runs the listener at once, so the highlight and keyboard image match the
            // locale before the screen shows. For "en" and any other language nothing is clicked:
            // no button is highlighted, and the image stays as the layout or setTouchEvent left
            // it.
            case "ru":
                bt_russian.callOnClick();
                break;
            case "ko":
                bt_korea.callOnClick();
                break;
            case "fr":
                bt_french.callOnClick();
                break;
            case "de":
                bt_german.callOnClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the null checks do not skip anything on
        // first start. Only the sender and the left and right handlers receive refreshConfig here,
        // while the touchpad, keyboard and middle button handlers do not.
        if (senderImp != null)
            senderImp.refreshConfig();
        if (mlefttouch != null) {
            mlefttouch.refreshConfig();
        }
        if (mrighttouch != null) {
            mrighttouch.refreshConfig();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates the shared sender, then attaches the touchpad and keyboard listeners to it. onCreate
     * depends on senderImp being set when this returns.
     */
    public void setTouchEvent() {
        senderImp = new sender(this, isystem);
        // The screen size is truncated to int and passed to the keyboard listener through
        // screenParams.
        int width = (int) ScreenUtil.getScreenWidth(this);
        int height = (int) ScreenUtil.getScreenHeight(this);

        touchpadTouch imgt = new touchpadTouch(isystem);
        imgt.setSender(senderImp);
        // The icon size is 72 dp converted to pixels by ScreenUtil, so the touch icon keeps the
        // same physical size across screen densities.
        int iconSize = (int) ScreenUtil.dpToPx(this, 72);
        imgt.setTouchIconSize(iconSize);
        imgt.setImageCircles(touchPointerImgs);
        imgtouch.setOnTouchListener(imgt);
        // The keyboard listener receives the two selection images, the shared sender and the
        // screen size before it is attached to the keyboard image.
        Russia_keyboard rkb = new Russia_keyboard(this, isystem);
        rkb.setSelect(iv_select1, iv_select2);
        rkb.setSender(senderImp);
        rkb.screenParams(width, height);
        iv_touch_keyboard.setOnTouchListener(rkb);

        // Only mac gets an image set here. For other systems the keyboard shows whatever the
        // layout provides, until a language button is clicked.
        if (isystem == Constants.SERVER_TYPE_MAC) {
            iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_english_mac);
        }
    }

}
