/*
 * Runs a daily spin-the-wheel draw and offers in-app purchases for three features: joystick, media
 * controller and full keyboard. onCreate binds to the Play Store billing service. Its connection
 * fills billingService, which the buy methods use to request a purchase intent. The purchase
 * outcome returns through onActivityResult, where the product id picked from the JSON decides
 * which freePaid flag is set. The Go button allows one spin per day by saving a date-keyed boolean
 * in sharedData before spinWheel runs, and the spin's animation-end handler shows a PrizeDialog
 * and grants any won feature.
 */
package com.melverix.wifimousefree.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.widget.PrizeDialog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyActivity extends AppCompatActivity implements View.OnClickListener {
	private Context context;
	
	private View mediaBackButton;
	private TextView oneChanceText;
	private View wheelImage;
	private View goButton;
	private View gameLayout;
	private View mediaLayout;
	private View keyboardLayout;
	/**
	 * Assigned by billingConnection when the billing service connects and set back to null when it
	 * disconnects.
	 */
	private IInAppBillingService billingService;
	/**
	 * Result of pickPrize in the range 0..299; only 31, 32 and 33 win a feature, and -1 means no
	 * spin has happened yet.
	 */
	private int prizeIndex=-1;
	ServiceConnection billingConnection=new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService=null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService=IInAppBillingService.Stub.asInterface(service);
		}
	};
	/**
	 * Requests a buy intent for the fullkeyboard item at billing API version 3. RESPONSE_CODE 0
	 * launches the Play purchase screen with request code 1001, while 7 (item already owned) just
	 * records the feature locally. Any exception, including one thrown while billingService is
	 * still null, is only printed.
	 */
	public void buyFullKeyboard(){//购买全能键盘
		Log.i("buyFullScreenKeyboard", "start");
		Bundle buyIntentBundle = null;
		try {
			buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
			        "fullkeyboard", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
			if(responseCode==0){
	        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	        startIntentSenderForResult(pendingIntent.getIntentSender(),
	                           1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
	                           Integer.valueOf(0));
			}
			else if(responseCode==7){
				new freePaid(this).setFullkeyboard(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as buyFullKeyboard for the mediacontroller item, using request code 1002.
	 */
	public void buyMediaController(){//购买多媒体遥控
		Bundle buyIntentBundle;
		try {
			buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
			        "mediacontroller", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
			if(responseCode==0){
	        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	        startIntentSenderForResult(pendingIntent.getIntentSender(),
	                           1002, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
	                           Integer.valueOf(0));
			}
			else if(responseCode==7){
				new freePaid(this).setMediaController(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as buyFullKeyboard for the joystick item, using request code 1003.
	 */
	public void buyJoystick(){//购买游戏手柄
		Bundle buyIntentBundle;
		try {
			buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
			        "joystick", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
			if(responseCode==0){
	        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	        startIntentSenderForResult(pendingIntent.getIntentSender(),
	                           1003, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
	                           Integer.valueOf(0));
			}
			else if(responseCode==7){
				new freePaid(this).setJoystick(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * With RESULT_OK, the productId in the INAPP_PURCHASE_DATA JSON chooses which freePaid flag to
	 * set, so requestCode is never consulted. An unknown id sets nothing, and malformed JSON is
	 * only printed. A null data intent goes straight to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if(resultCode==RESULT_OK){
			//买成功
			try {
				JSONObject o=new JSONObject(purchaseData);
				String productId=o.getString("productId");
				freePaid helper=new freePaid(this);
				Log.i("purchase result","You have bought the " + productId + ". Excellent choice, adventurer!"); 
				if(productId.equals("fullkeyboard")){
					helper.setFullkeyboard(true);
				}
				else if(productId.equals("mediacontroller")){
					helper.setMediaController(true);
				}
				else if(productId.equals("joystick")){
					helper.setJoystick(true);
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
			}
		else{
			Log.i("onactivityresult", "purchase failed");
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lucky);
		context = this;

		
		mediaBackButton = findViewById(R.id.bt_media_back);
		wheelImage=this.findViewById(R.id.iv_zhuan);
		goButton=findViewById(R.id.bt_go);
		goButton.setOnClickListener(this);
		gameLayout=findViewById(R.id.ll_game);
		mediaLayout=findViewById(R.id.ll_media);
		keyboardLayout=findViewById(R.id.ll_keyboard);
		gameLayout.setOnClickListener(this);
		mediaLayout.setOnClickListener(this);
		keyboardLayout.setOnClickListener(this);
		oneChanceText=(TextView) findViewById(R.id.tv_onechance);
		oneChanceText.getPaint().setFakeBoldText(true);
		mediaBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				closeActivity();
			}
		});
		// Clicks are routed to onClick, which opens bonusActivity; the view is hidden below on
		// every day but Saturday.
		View bonus = findViewById(R.id.tv_get_bonus);
		bonus.setOnClickListener(this);
		//绑定服务
    	Intent billingIntent=new Intent("com.android.vending.billing.InAppBillingService.BIND");
		billingIntent.setPackage("com.android.vending");
		bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);
		//只有星期六才显示
		Calendar instance = Calendar.getInstance();
		int day = instance.get(Calendar.DAY_OF_WEEK);
		if(day!=Calendar.SATURDAY){
			bonus.setVisibility(View.GONE);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only while a service reference is held.
		if(billingService!=null){
			unbindService(billingConnection);
		}
	}
	/**
	 * Draws a uniform integer from 0 to 299, so each winning value, 31, 32 or 33, has a 1 in 300
	 * chance.
	 */
	private void pickPrize(){
		int base=(int) (Math.random()*300);
		prizeIndex=base;
	}
	private void spinWheel(){
		pickPrize();
		// Ten to nineteen full turns, always a multiple of 360, so only angle decides where the
		// wheel stops. For example, a random 3 gives 3*360+3600=4680.
		int base=(int) (Math.random()*10)*360+3600;
		int angle;
		// Winning draws map to the fixed sectors 60, 180 and 300 degrees. Any other draw lands at
		// random on 0, 120 or 240. With prize 31 and base 4680, the wheel turns 4740 degrees and
		// stops at 60.
		if(prizeIndex==31){
			angle=180-120;
		}
		else if(prizeIndex==32){
			angle=360-180;		
		}
		else if(prizeIndex==33){
			angle=360-60;		
		}
		else{
			int i=(int) (Math.random()*3);
			angle=(i==0?0:(i==1?120:240));
		}

		// Pivots on the view's centre. Fill-after keeps the wheel at its final angle instead of
		// snapping back to 0.
		RotateAnimation rotate = new RotateAnimation(0, base+angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setInterpolator(new AccelerateDecelerateInterpolator());
		wheelImage.setAnimation(rotate);
		rotate.setDuration(3500);
		rotate.setFillAfter(true);
		rotate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				freePaid helper=new freePaid(context);
				// Fades the activity window to 20% opacity while the dialog shows; onClose
				// restores it to full opacity.
				WindowManager.LayoutParams params=getWindow().getAttributes();
				params.alpha=0.2F;
				getWindow().setAttributes(params);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				PrizeDialog dialog=new PrizeDialog(context);
				dialog.setCancelable(false);
				dialog.setOnCloseListener(new PrizeDialog.OnCloseListener() {
					
					@Override
					public void onClose() {
						WindowManager.LayoutParams params=getWindow().getAttributes();
						params.alpha=1F;
						getWindow().setAttributes(params);
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					}
				});
				// The prize only sets a local freePaid flag; no billing call is made.
				if(prizeIndex==31){//获得多媒体遥控器
					dialog.setIconRes(R.mipmap.ic_zhuan_bf);
					dialog.setTitleRes(R.string.lucky_congratulations);
					helper.setMediaController(true);
				}
				else if(prizeIndex==32){//获得全能键盘
					dialog.setIconRes(R.mipmap.ic_zhuan_kb);
					dialog.setTitleRes(R.string.lucky_congratulations);
					helper.setFullkeyboard(true);
				}
				else if(prizeIndex==33){//游戏手柄
					dialog.setIconRes(R.mipmap.ic_zhuan_game);
					dialog.setTitleRes(R.string.lucky_congratulations);
					helper.setJoystick(true);
				}
				else{
					dialog.setTitleRes(R.string.lucky_sorry);
					dialog.setMessageRes(R.string.lucky_no_times);	
				}
				dialog.show();
			}
		});
		wheelImage.startAnimation(rotate);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Finishes with a slide-right transition; it is shared by the on-screen back view and the
	 * hardware Back key.
	 */
	private void closeActivity(){
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed here so the custom exit animation replaces the default one.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			closeActivity();		
			result=true;
		}
		else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		freePaid helper = new freePaid(this);
		// Allows one spin per calendar day. If the key built from today's date is already stored,
		// a sorry dialog shows instead of a spin.
		if(v==goButton){
			final Calendar c = Calendar.getInstance();
			// Calendar.MONTH is zero-based and a literal "1" is appended after it, so month index
			// 2 and day 5 give "<year> 21 5".
			final String dateString=c.get(Calendar.YEAR)+" "+c.get(Calendar.MONTH)+"1"+" "+c.get(Calendar.DAY_OF_MONTH);
			sharedData preferences = sharedData.getDefault(this);
			if(preferences.getBoolean(dateString,false)){
				WindowManager.LayoutParams params=getWindow().getAttributes();
				params.alpha=0.2F;
				getWindow().setAttributes(params);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				PrizeDialog dialog=new PrizeDialog(context);
				dialog.setCancelable(false);
				dialog.setOnCloseListener(new PrizeDialog.OnCloseListener() {
					
					@Override
					public void onClose() {
						WindowManager.LayoutParams params=getWindow().getAttributes();
						params.alpha=1F;
						getWindow().setAttributes(params);
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					}
				});
				dialog.setTitleRes(R.string.lucky_sorry);
				dialog.setMessageRes(R.string.lucky_no_times);	
				dialog.show();
			}
			else{
				// Stored before spinWheel, so the day's chance is used up as soon as the spin
				// starts.
				preferences.saveBoolean(dateString, true);
				spinWheel();
			}
		}
		else if(v==gameLayout){
			// The purchase flow starts only when the user has neither the paid version, the
			// temporary paid status, nor this feature already.
			boolean pay = helper.isPaidVersion();
			boolean vip = helper.isTempPaidVersion();
			boolean game = helper.isJoystick();
			if(!pay&&!vip&&!game){
			buyJoystick();
			}
		}
		else if(v==mediaLayout){
			boolean pay = helper.isPaidVersion();
			boolean vip = helper.isTempPaidVersion();
			boolean media = helper.isMediaController();
			if(!pay&&!vip&&!media){		
			buyMediaController();
			}
		}
		else if(v==keyboardLayout){
			boolean pay = helper.isPaidVersion();
			boolean vip = helper.isTempPaidVersion();
			boolean keyboard = helper.isfullkeyboard();
			if(!pay&&!vip&&!keyboard){
			buyFullKeyboard();
			}	
		}
		else if(v.getId() == R.id.tv_get_bonus){
			Intent intent = new Intent(this, bonusActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
