/*
 * Full-screen keyboard screen combining a touchpad, three mouse buttons, a touch-sensitive
 * keyboard image and a floating numpad, all sending through one sender built in setTouchEvent. The
 * keyboard image shows a Russian, French, English or Korean layout in a Mac or non-Mac variant,
 * chosen by the language buttons or, at start, by the device language. A hide button swaps between
 * the keyboard image and the mouse-button row. onCreate must bind the selection views and call
 * setTouchEvent before wiring the mouse buttons, since both rely on what that method creates.
 */
package com.melverix.wifimousefree.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.Russia_keyboard;
import com.melverix.wifimousefree.util.middleKeyTouch;
import com.melverix.wifimousefree.util.mouselefttouch;
import com.melverix.wifimousefree.util.mouserighttouch;
import com.melverix.wifimousefree.util.sender;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.util.touchpadTouch;
import com.melverix.wifimousefree.widget.numpad;

import java.io.OutputStream;
import java.util.Locale;

public class RussianActivity extends Activity{
	//views
    private View imgtouch;
    private ImageButton iv_mouse_middle,iv_mouse_left,iv_mouse_right,bt_hide;
    private Button bt_russian,bt_french,bt_english,bt_numpad,bt_korea;
    private ImageView iv_touch_keyboard,iv_select1,iv_select2;
    //
    private View ll_mousebuttons;
    private sender senderImp;
    private mouselefttouch mlefttouch;
    private mouserighttouch mrighttouch;
    private Russia_keyboard keyboardtouch;
    private touchpadTouch touchpad;
    private Activity mContext;
    /**
     * Server type read from the application. Only the value 1 selects Mac keyboard images, and the
     * value is passed to every touch handler.
     */
    private int isystem=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		 requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		 // The window feature and fullscreen flags are set before setContentView, as Android
		 // requires for feature requests.
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏  
		 boolean screen=sharedData.getDefault(this).getBoolean("keepscreen", true);
		if(screen)
	       getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_russian);
		//background
		setTheme();
		isystem=((rmapplication) getApplication()).getComputerSystem();
		//views
		imgtouch=findViewById(R.id.al_vtouch);
		iv_touch_keyboard=(ImageView) findViewById(R.id.iv_touch_keyboard);
		bt_hide=(ImageButton) findViewById(R.id.bt_hide);
		bt_russian = (Button) findViewById(R.id.bt_russian);
		bt_french = (Button) findViewById(R.id.bt_french);
		bt_english = (Button) findViewById(R.id.bt_english);
		bt_korea=(Button) findViewById(R.id.bt_korea);
		bt_numpad=(Button) findViewById(R.id.bt_numpad);
		ll_mousebuttons=findViewById(R.id.ll_mousebuttons);
		bt_numpad.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// On Android 6.0 and later the numpad needs permission to draw over other apps.
				// Without it, a non-cancelable dialog explains why; OK opens the overlay settings
				// page for this package, and Cancel does nothing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(RussianActivity.this)) {
					new AlertDialog.Builder(mContext).setMessage(mContext.getResources().getString(R.string.alert_window_explain)).setCancelable(false)
					.setNegativeButton(mContext.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
					.setPositiveButton(mContext.getResources().getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,Uri.parse("package:" + getPackageName()));
									startActivityForResult(intent, 100);
								}
							}).show();
				} else {
					// The numpad is one shared instance per context, so this button toggles the
					// same window that onPause hides.
					if(numpad.getDefault(mContext).isShowing())
					  numpad.getDefault(mContext).hide();
				    else
					  numpad.getDefault(mContext).show();
				}
			}
		});
		
		//隐藏
		bt_hide.setBackgroundResource(R.drawable.selector_fullkeyboard_up);
		// The "up" icon marks the keyboard-visible state. Hiding makes the keyboard INVISIBLE, so
		// it keeps its space; while the keyboard shows, the mouse row is GONE.
		bt_hide.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(iv_touch_keyboard.getVisibility()==View.INVISIBLE){
				  iv_touch_keyboard.setVisibility(View.VISIBLE);
				  ll_mousebuttons.setVisibility(View.GONE);
				  bt_hide.setBackgroundResource(R.drawable.selector_fullkeyboard_up);
				}else{
				  iv_touch_keyboard.setVisibility(View.INVISIBLE);
				  ll_mousebuttons.setVisibility(View.VISIBLE);
				  bt_hide.setBackgroundResource(R.drawable.selector_fullkeyboard_down);
				}
			}
	    });
		//Korean
	    bt_korea.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Each language button marks itself selected, resets the other three, and loads
				// the Mac or non-Mac image according to isystem.
				bt_russian.setBackgroundResource(R.mipmap.ic_russian_nor);
				bt_french.setBackgroundResource(R.mipmap.ic_french_nor);
				bt_english.setBackgroundResource(R.mipmap.ic_english_nor);
				bt_korea.setBackgroundResource(R.mipmap.ic_korea_sel);
				if(isystem==1)
				iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_korea_mac);
				else
				iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_korea_win);
			}});
			//russian button
	    	bt_russian.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					bt_russian.setBackgroundResource(R.mipmap.ic_russian_sel);
					bt_french.setBackgroundResource(R.mipmap.ic_french_nor);
					bt_english.setBackgroundResource(R.mipmap.ic_english_nor);
					bt_korea.setBackgroundResource(R.mipmap.ic_korea_nor);
					if(isystem==1)
			        iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_russian_mac);
					else
					iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_russian_win);
				}});
			//french button
		    bt_french.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					bt_russian.setBackgroundResource(R.mipmap.ic_russian_nor);
					bt_french.setBackgroundResource(R.mipmap.ic_french_sel);
					bt_english.setBackgroundResource(R.mipmap.ic_english_nor);
					bt_korea.setBackgroundResource(R.mipmap.ic_korea_nor);
					if(isystem==1)
					iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_french_mac);
					else
						iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_french_win);
				}});
			//english button
		    bt_english.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					bt_russian.setBackgroundResource(R.mipmap.ic_russian_nor);
					bt_french.setBackgroundResource(R.mipmap.ic_french_nor);
					bt_english.setBackgroundResource(R.mipmap.ic_english_sel);
					bt_korea.setBackgroundResource(R.mipmap.ic_korea_nor);
					if(isystem==1)
					iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_english_mac);
					else
					iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_english_win);
				}});
	    //
		iv_select1=(ImageView) findViewById(R.id.iv_select1);
		iv_select2=(ImageView) findViewById(R.id.iv_select2);
		// Must run after iv_select1 and iv_select2 are found, since the keyboard handler receives
		// them, and before the mouse buttons are wired, since they need senderImp.
		setTouchEvent();
		//some mouse key
        iv_mouse_middle=(ImageButton) findViewById(R.id.iv_mouse_middle);	
        iv_mouse_left=(ImageButton) findViewById(R.id.iv_mouse_left);
        iv_mouse_right=(ImageButton) findViewById(R.id.iv_mouse_right);
        
        // Each mouse button gets its own touch handler sharing senderImp and isystem.
        middleKeyTouch middleTouch = new middleKeyTouch(isystem);
        middleTouch.setSender(senderImp);
        iv_mouse_middle.setOnTouchListener(middleTouch);
         
        mlefttouch = new mouselefttouch(this,isystem);
        mlefttouch.setSender(senderImp);
        iv_mouse_left.setOnTouchListener(mlefttouch);
         
        mrighttouch= new mouserighttouch(this,isystem);
        mrighttouch.setSender(senderImp);
        iv_mouse_right.setOnTouchListener(mrighttouch);
        
        //
    	String lang=Locale.getDefault().getLanguage();
       	// Only Russian, Korean and French locales switch the layout at start, and callOnClick runs
       	// the same listener as a tap. Other languages keep the image set in setTouchEvent or by
       	// the layout.
       	if(lang.equals("ru")) bt_russian.callOnClick();
       	else if(lang.equals("ko")) bt_korea.callOnClick();
       	else if(lang.equals("fr")) bt_french.callOnClick();
	}
	 /**
	  * Maps the saved theme to the root background: "blue" (the default), "red", "dark" or
	  * "green". Unknown values leave the layout's background.
	  */
	 private void setTheme(){
	     //设置背景
	      String mTheme=sharedData.getDefault(this).getString("theme","blue");
	      View mView=findViewById(R.id.ll_general);
	      if(mTheme.equals("blue"))
	      mView.setBackgroundResource(R.drawable.blue_bg);
	      else if(mTheme.equals("red"))
		  mView.setBackgroundResource(R.drawable.gold_bg);
	      else if(mTheme.equals("dark"))
	      mView.setBackgroundColor(Color.parseColor("#000000"));
          else if(mTheme.equals("green"))
		  mView.setBackgroundResource(R.drawable.green_bg);
	 }
	
	@Override
	public void onPause(){
		super.onPause();
		// Hides the floating numpad each time the activity pauses, so it is not left shown while
		// this screen is not in front.
		numpad.getDefault(mContext).hide();
	}
    @Override
	public void onDestroy(){
		super.onDestroy();
	}
    /***
	 * 按键事件
	 */
	public void setTouchEvent(){
		// The listener reads senderImp only when a key is pressed, so it can be registered before
		// senderImp is assigned below.
		numpad.getDefault(mContext).setOkClickListener(new numpad.OkClickListener(){

			@Override
			public void onClick(String keyText) {
				// The five operator keys are sent as typed text through send_string_keys; any
				// other key, e.g. "7", goes through send_key.
				if(keyText.equals("+")||
				   keyText.equals("-")||
				   keyText.equals("*")||
				   keyText.equals("/")||
				   keyText.equals("="))    senderImp.send_string_keys(keyText);
				else senderImp.send_key(keyText);
			}
			
		});
		 senderImp= new sender(this,isystem);
	        // Any exception while getting or setting the stream is ignored.
	        try {
	        	OutputStream outstream= sharedData.getDefault(mContext).getOutStream();
	        	senderImp.setSocket(outstream);
	        }catch (Exception e){
		   }
	        // Display size in pixels, passed to the keyboard handler through screenParams.
	        int width=getWindowManager().getDefaultDisplay().getWidth();
	        int height=getWindowManager().getDefaultDisplay().getHeight();
	         //mouse touchpad 
	        touchpad = new touchpadTouch(isystem);
	        touchpad.setSender(senderImp);
	        imgtouch.setOnTouchListener(touchpad);
	        
	        // The keyboard handler reads touches on the keyboard image, is given the two selection
	        // views, and sends through the shared sender.
	        keyboardtouch = new Russia_keyboard(this,isystem);
	        keyboardtouch.setSelect(iv_select1, iv_select2);
	        keyboardtouch.setSender(senderImp);
	        keyboardtouch.screenParams(width, height);
	        iv_touch_keyboard.setOnTouchListener(keyboardtouch);
	        // Mac servers start with the English Mac image; other systems keep the layout's image
	        // until a language is picked.
	        if(isystem==1){
	    		iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_english_mac);
	    	}
	    	
	}
  
	
	
	

}
