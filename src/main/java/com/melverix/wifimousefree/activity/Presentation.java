/*
 * Remote presentation screen that turns buttons, volume keys, drawn gestures and optional
 * gyroscope motion into commands, all written through one sender to the computer's output stream.
 * onCreate binds views in onViewCreated, then setTouchEvent builds the sender, touchpad and
 * gesture listener, and only after that are the mouse-button touch handlers given that sender.
 * Keynote or PowerPoint is chosen from the launching intent or the saved default, and
 * whoHasSelected turns the choice into 0 or 1 for commands. For a Mac server (isystem 1) commands
 * are text lines such as "wppt next 1"; other systems use dedicated sender methods.
 */
package com.melverix.wifimousefree.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.MoreGestures;
import com.melverix.wifimousefree.util.middleKeyTouch;
import com.melverix.wifimousefree.util.mouselefttouch;
import com.melverix.wifimousefree.util.mouserighttouch;
import com.melverix.wifimousefree.util.sender;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.util.touchpadTouch;
import com.melverix.wifimousefree.widget.CombineButton;

import java.io.OutputStream;

public class Presentation extends Activity implements OnClickListener,SensorEventListener{
	//views
	private View imgtouch;
    private ImageView bt_close,bt_next,bt_play,bt_prev,bt_stop;
    private Button iv_mouse_middle,iv_mouse_left,iv_mouse_right,bt_show_gesture;
	private CombineButton bt_ppt,bt_keynote;
	private CheckBox cb_airmouse;
	private View ll_airmouse;
	private GestureOverlayView gestures;
	//
	private sender senderImp;
	private mouserighttouch mrighttouch;
	private mouselefttouch mlefttouch;
	private touchpadTouch touchpad;
	private Context mContext;
	/**
	 * Created in handleMessage: message what 1 rebuilds the sender and touch handlers, and what 2
	 * to 5 replay clicks on play, previous, next and close.
	 */
	private Handler handler;
	/**
	 * Server type: 0 Windows, 1 Mac, 2 Linux. setTouchEvent sets it from the application's
	 * computer system.
	 */
	private int isystem=0;
	//airmouse
	private SensorManager sManager;
	private Sensor mProximitySensor;
	/**
	 * True when the device reports a gyroscope. It gates sensor registration in onResume and
	 * onPause, and the air-mouse row is hidden when it is false.
	 */
	private boolean isSupporttly=false;
	/**
	 * Mirrors the saved "airmouse" preference, is set in onCreate and toggled by the air-mouse
	 * row; onSensorChanged does nothing while it is false.
	 */
	private boolean isCheckedtly=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		// The keep-screen preference defaults to true, so the screen stays on unless the user
		// turned it off.
		boolean screen=sharedData.getDefault(this).getBoolean("keepscreen", true);
		if(screen)
	         getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.fragment_presentation);
		mContext=this;
		sManager=(SensorManager) getSystemService(SENSOR_SERVICE);
		// Views must be bound first: setTouchEvent attaches to imgtouch and gestures, and the
		// button handlers below need the senderImp it creates.
		onViewCreated();
		setTouchEvent();
		
		//mouse wheel
		middleKeyTouch middleTouch = new middleKeyTouch(isystem);
		middleTouch.setSender(senderImp);
		iv_mouse_middle.setOnTouchListener(middleTouch);
		
		//mouse key
		mlefttouch = new mouselefttouch(this,isystem);
		mlefttouch.setSender(senderImp);
		iv_mouse_left.setOnTouchListener(mlefttouch);
		mrighttouch= new mouserighttouch(this,isystem);
		mrighttouch.setSender(senderImp);
		iv_mouse_right.setOnTouchListener(mrighttouch);
		//whoselected
		
		Intent mIntent=getIntent();
		if(mIntent!=null){
			// An explicit choice here overrides the saved default applied in onViewCreated: 0
			// checks Keynote, 1 checks PowerPoint, and -1 or any other value changes nothing.
			int index=mIntent.getIntExtra("whichapp", -1);
			switch (index) {
			case 0:
				bt_keynote.setCombineBtnChecked(true);
				break;
			case 1:
				bt_ppt.setCombineBtnChecked(true);
				break;
			default:
				break;
			}
		}
		//check if has gyro
		isSupporttly = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
		// Without a gyroscope the air-mouse row is hidden and isCheckedtly stays false, so no
		// motion is ever sent.
		if(!isSupporttly){
			ll_airmouse.setVisibility(View.INVISIBLE);
		}else{
            isCheckedtly=sharedData.getDefault(mContext).getBoolean("airmouse", false);
		}
	
	}
	
	 /**
	  * Applies the saved theme to the root view: "blue" (the default), "red", "dark" or "green".
	  * Any other value keeps the layout's own background.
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
	public void onResume(){
		super.onResume();
		// The theme is reapplied on every resume, so a change made elsewhere shows when the user
		// returns here.
		setTheme();
		if(isSupporttly){
		// The listener is registered only while the activity is resumed and removed in onPause, so
		// gyroscope events stop in the background. SENSOR_DELAY_GAME gives a fast update rate.
		sManager.registerListener(this, sManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		if(isSupporttly){
			sManager.unregisterListener(this);
		}
	}
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	/**
	 * @pull：listening pull mesage
	 */
	public void handleMessage(){
		handler=new Handler(){
		    @Override  
            //覆写这个方法，接收并处理消息。  
            public void handleMessage(Message msg) {  
                 if(msg.what==1){
                	 setTouchEvent(); 
                 }else if(msg.what==2){
                	 // performClick runs onClick as a real tap would, including the vibration.
                	 bt_play.performClick();
                 }else if(msg.what==3){
                	 bt_prev.performClick();
                 }else if(msg.what==4){
                	 bt_next.performClick();
                 }else if(msg.what==5){
                	 bt_close.performClick();
                 }
         }  
		};
	}
	/***
	 * 按键事件
	 */
	public void setTouchEvent(){
		//server
		isystem=((rmapplication) getApplication()).getComputerSystem();
        //sender
        senderImp= new sender(this,isystem);
        // Any exception while getting or setting the stream is ignored.
        try {
       	    OutputStream outstream= sharedData.getDefault(this).getOutStream();
        	senderImp.setSocket(outstream);
          }catch (Exception e){
        }
        //mouse touchpad 
        touchpad = new touchpadTouch(isystem);
        touchpad.setSender(senderImp);
        // Touchpad motion goes through the same sender as the buttons.
        imgtouch.setOnTouchListener(touchpad);
        
        //gesture
		gestures.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
			@Override
			public void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {
				// senderImp and whoHasSelected are read when the gesture is performed, so the
				// current sender and the current app choice are used.
				MoreGestures.instance(Presentation.this).recognizePresentation(gesture,senderImp,whoHasSelected());
			}
		});
    	
	}
	/**
	 * Returns 1 only when PowerPoint is checked and Keynote is not; a checked Keynote or no
	 * selection gives 0.
	 */
	int whoHasSelected(){
		int whichOne=0;
        if(bt_keynote.isCombineBtnChecked()) whichOne=0;
        else  if(bt_ppt.isCombineBtnChecked()) whichOne=1;
        return whichOne;
     }
	/**
	 * 绑定控件
	 */
	public void onViewCreated(){
      findViewById(R.id.bt_media_back).setOnClickListener(this);
      //whether select
      bt_ppt=(CombineButton) findViewById(R.id.bt_ppt);
      bt_keynote=(CombineButton) findViewById(R.id.bt_keynote);
      // Both buttons share one listener, which saves the clicked name as the default app.
      bt_ppt.setCombineBtnClickListener(pptClick);
      bt_keynote.setCombineBtnClickListener(pptClick);
      //mouse keys
      iv_mouse_left=(Button) findViewById(R.id.iv_mouse_left);
      iv_mouse_middle=(Button) findViewById(R.id.iv_mouse_middle);
      iv_mouse_right=(Button) findViewById(R.id.iv_mouse_right);
      bt_prev=(ImageView) findViewById(R.id.bt_prev);
      bt_play=(ImageView) findViewById(R.id.bt_play);
      bt_next=(ImageView) findViewById(R.id.bt_next);
      bt_close=(ImageView) findViewById(R.id.bt_close);
      bt_stop=(ImageView) findViewById(R.id.bt_stop);
      bt_prev.setOnClickListener(this);
      bt_play.setOnClickListener(this);
      bt_next.setOnClickListener(this);
      bt_close.setOnClickListener(this);
      bt_stop.setOnClickListener(this);
      //mouse touchpad
      imgtouch=findViewById(R.id.mac_touchpad_view);
      // The handler is created before the remaining views are bound, but it only uses them when a
      // message arrives.
      handleMessage();

      // The saved default is used only when the intent carries no "whichapp". Only "Keynote" or
      // "PowerPoint" check a button; any other string leaves both unchecked.
      if(getIntent().getIntExtra("whichapp", -1)==-1){
        String winOrMacStr=sharedData.getDefault(this).getString("defaultppt","PowerPoint");
        if(winOrMacStr.equals("Keynote")) bt_keynote.setCombineBtnChecked(true);
        else if(winOrMacStr.equals("PowerPoint")) bt_ppt.setCombineBtnChecked(true);
      }
      //gesture view
      gestures=(GestureOverlayView) findViewById(R.id.gesture_overlay_view_test);
      bt_show_gesture=(Button) findViewById(R.id.bt_show_gesture);
      bt_show_gesture.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Toggles the drawing overlay; any state other than GONE, including INVISIBLE, hides
			// it.
			if(gestures.getVisibility()==View.GONE){
				gestures.setVisibility(View.VISIBLE);
			}else{
				gestures.setVisibility(View.GONE);
			}
		}});
      ll_airmouse=findViewById(R.id.ll_airmouse);
      ll_airmouse.setOnClickListener(this);
      cb_airmouse=(CheckBox) findViewById(R.id.cb_airmouse);
      // The checkbox starts from the saved preference, which defaults to false.
      cb_airmouse.setChecked(sharedData.getDefault(mContext).getBoolean("airmouse", false));
	}
	/*
	 * Listening Pen Page 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	      // Volume down means next page and volume up means previous page. Returning true consumes
	      // the key, so the device volume does not change; other keys get default handling.
	      if (keyCode ==KeyEvent.KEYCODE_VOLUME_DOWN) {
	    	  if(isystem==1)
	          senderImp.send_string_message("wppt next "+whoHasSelected());
	    	  else
	          senderImp.send_ppt_page(false);
	          return true;
	      }else if(keyCode ==KeyEvent.KEYCODE_VOLUME_UP){
	    	  if(isystem==1)
	          senderImp.send_string_message("wppt prev "+whoHasSelected());
	    	  else
	    	  senderImp.send_ppt_page(true);
	          return true;
	      }
	        return super.onKeyDown(keyCode, event);
	  }

	/**
	 * 实现点击事件
	 */
	@Override
	public void onClick(View v) {
		// Every handled view except the back button vibrates for 30 ms when the "vibrate"
		// preference is on (default true).
		if(v.getId()!=R.id.bt_media_back){
		boolean vibrater=sharedData.getDefault(this).getBoolean("vibrate",true);
		if(vibrater){
		Vibrator vibrator=(Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(30);
		  }
		}
		switch (v.getId()) {
		case R.id.bt_media_back:
			this.finish();
			break;
		case R.id.bt_prev:
			// Mac servers take a text command naming the action and the app index, e.g. "wppt prev
			// 0" with Keynote. Other systems use send_ppt_page, where true means previous and
			// false means next.
			if(isystem==1){
			senderImp.send_string_message("wppt prev "+whoHasSelected());
			}else{
			senderImp.send_ppt_page(true);
			}
			break;
		case R.id.bt_play:
			if(isystem==1){
			senderImp.send_string_message("wppt play "+whoHasSelected());
			}else{
			senderImp.send_ppt_play(true);
			}
			break;
		case R.id.bt_next:
			if(isystem==1){
			senderImp.send_string_message("wppt next "+whoHasSelected());
			}else{
			senderImp.send_ppt_page(false);
			}
			break;
		case R.id.bt_close:
			if(isystem==1){
			senderImp.send_string_message("wppt close "+whoHasSelected());
			}else{
			// On non-Mac servers, close sends a window-close command rather than a presentation
			// command.
			senderImp.send_window_close();
			}
			break;
		case R.id.bt_stop:
			if(isystem==1){
			senderImp.send_string_message("wppt stop "+whoHasSelected());
			}else{
			// send_ppt_play(false) stops the show, matching true for play above.
			senderImp.send_ppt_play(false);
			}
			break;
		case R.id.ll_airmouse:
			// Flips the checkbox, saves the new state and updates isCheckedtly, so the sensor
			// callback starts or stops sending at once without re-registering.
			boolean isChecked=cb_airmouse.isChecked();
			cb_airmouse.setChecked(!isChecked);
			if(isChecked){
				sharedData.getDefault(mContext).saveBoolean("airmouse", false);
				isCheckedtly=false;
			}else{
				sharedData.getDefault(mContext).saveBoolean("airmouse", true);
				isCheckedtly=true;
			}
			break;
		}
		
	}
	 private  CombineButton.CombineButtonClickListener pptClick = new  CombineButton.CombineButtonClickListener() {
		 @Override  
	     public void onClickListener(String appName) {  
			 // Only the default is saved here; the current pick is read back from the buttons by
			 // whoHasSelected.
			 sharedData.getDefault(Presentation.this).saveString("defaultppt", appName);
	     }  
	  
	     @Override  
	     public void onDeleteListener(String appName) {  
	     }  
     };
	  
     /**
      * Per-axis filter state. After each event it holds the last output, not the smoothed input.
      */
     private float lastx=0f,lastz=0f;
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(!isCheckedtly) return;
	    // Blends 70% of the stored value with 30% of the new rate, then keeps the input minus that
	    // blend, so quick changes pass and steady ones fade. Starting from 0 with values[0] = 0.1,
	    // the blend is 0.03 and the output is 0.07.
	    lastx = lastx * 0.7f + 0.3f * event.values[0];
        lastx = event.values[0] - lastx ;
        lastz = lastz * 0.7f + 0.3f * event.values[2];
        lastz = event.values[2] - lastz ;
        // Outputs smaller than 0.025 in size are zeroed to suppress jitter.
        if(lastx>-0.025f && lastx < 0.025f ) lastx=0f;
    	if(lastz>-0.025f && lastz < 0.025f ) lastz=0f;
        // Scales by -40 and rounds, so 0.07 becomes -2.8 and then -3. The z-axis step is passed
        // first and the x-axis step second.
        int errx = Math.round(lastx * -40f), errz = Math.round(lastz * -40f);
        // Nothing is sent when both steps round to zero.
        if(errx != 0 || errz != 0){
			senderImp.send_mouse(errz,errx);
        }
	}

	

}
