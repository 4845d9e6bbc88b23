/*
 * Shows a full-screen touchpad and an on-screen keyboard image that both send input through one
 * shared sender, and sells the full keyboard as an in-app item. onCreate finds the views, and
 * setTouchEvent builds the sender from the app's stored computer system and the shared output
 * stream, then hands it to the touchpad and keyboard touch listeners. onCreate also binds the Play
 * billing service, whose connection fills mService. When the keyboard reports that it is not paid,
 * isNotPaid asks the service for a buy intent and launches it with request code 1001.
 * onActivityResult unlocks the keyboard if the returned product is fullkeyboard, and onResume
 * unlocks it again from stored purchase flags.
 */
package com.melverix.wifimousefree.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.android.vending.billing.IInAppBillingService;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.QWERTY_keyboard;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sender;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.util.touchpadTouch;
import com.melverix.wifimousefree.widget.FloatView;

import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FullMouseActivity extends Activity implements QWERTY_keyboard.Listener {
	/**
	 * Four circle images handed to the touchpad; they are filled in onCreate before setTouchEvent
	 * uses them.
	 */
	private ImageView[] img_circle = new ImageView[4];
	private View imgtouch;
	private QWERTY_keyboard keyboardtouch;
	private sender senderImp;
	private touchpadTouch touchpad;
	private ImageView iv_touch_keyboard;
	private Button bt_hide;
	private ImageView iv_select1, iv_select2;
	/**
	 * Billing service binder, set and cleared only by mServiceConn; it stays null until the bind
	 * completes and again after a disconnect.
	 */
	private IInAppBillingService mService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fullmouse);
		
		ImageView img0 = (ImageView) findViewById(R.id.iv_circle0);
		ImageView img1 = (ImageView) findViewById(R.id.iv_circle1);
		ImageView img2 = (ImageView) findViewById(R.id.iv_circle2);
		ImageView img3 = (ImageView) findViewById(R.id.iv_circle3);
		img_circle[0] = img0;
		img_circle[1] = img1;
		img_circle[2] = img2;
		img_circle[3] = img3;
		imgtouch = findViewById(R.id.al_vtouch);

		iv_touch_keyboard = (ImageView) findViewById(R.id.iv_touch_keyboard);
		bt_hide = (Button) findViewById(R.id.bt_hide);
		// Starts with the up background because the keyboard image begins visible; the click
		// handler keeps the background in step with the visibility.
		bt_hide.setBackgroundResource(R.drawable.selector_fullkeyboard_up);
		bt_hide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iv_touch_keyboard.getVisibility() == View.INVISIBLE) {
					iv_touch_keyboard.setVisibility(View.VISIBLE);
					bt_hide.setBackgroundResource(R.drawable.selector_fullkeyboard_up);
				} else {
					iv_touch_keyboard.setVisibility(View.INVISIBLE);
					bt_hide.setBackgroundResource(R.drawable.selector_fullkeyboard_down);
				}
			}
		});
		iv_select1 = (ImageView) findViewById(R.id.iv_select1);
		iv_select2 = (ImageView) findViewById(R.id.iv_select2);

		// Must run after all the findViewById calls above, since it attaches listeners to imgtouch
		// and iv_touch_keyboard and passes on the circle and select views.
		setTouchEvent();
		// Binds the Play Store billing service. setPackage limits the intent to that package, and
		// the result arrives later in mServiceConn.
		Intent serviceintent = new Intent("com.android.vending.billing.InAppBillingService.BIND");  
        serviceintent.setPackage("com.android.vending");  
        bindService(serviceintent, mServiceConn, Context.BIND_AUTO_CREATE);
        
        FloatView.getDefault(this).hide();//no float button in this page
	}
	@Override
	public void onResume(){
		super.onResume();
		// Runs after onCreate, so keyboardtouch already exists; the stored flags are checked again
		// each time the screen returns, for example after the purchase flow.
		freePaid f=new freePaid(this);
		if(f.isfullkeyboard()||f.isPaidVersion()){
			keyboardtouch.setPaid();
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unbinds only when the connection has delivered a service, because mService stays null
		// otherwise.
		if (mService != null) {
			unbindService(mServiceConn);  
        }  
	}

	/**
	 * Reads the computer system code and builds one sender for it. It then gives that sender, plus
	 * the screen size, to both the touchpad and the keyboard. If the shared output stream cannot
	 * be fetched, the exception is swallowed and the sender gets no socket.
	 */
	public void setTouchEvent() {
		// 0 = windows, 1 = mac, 2 = linux
		int systemInt=((rmapplication) getApplication()).getComputerSystem();
		senderImp = new sender(this, systemInt);

		try {
			OutputStream out = sharedData.getDefault(this).getOutStream();
			senderImp.setSocket(out);
		} catch (Exception e) {
		}
		// Display width and height in pixels, passed to both listeners.
		int windowswidth = getWindowManager().getDefaultDisplay().getWidth();
		int windowsheight = getWindowManager().getDefaultDisplay().getHeight();

		touchpad = new touchpadTouch(systemInt);
		touchpad.setImageCircles(img_circle);
		touchpad.setScreen(windowswidth, windowsheight);
		touchpad.setSender(senderImp);
		imgtouch.setOnTouchListener(touchpad);

		keyboardtouch = new QWERTY_keyboard(this, systemInt);
		keyboardtouch.setSelect(iv_select1, iv_select2);
		keyboardtouch.setSender(senderImp);
		keyboardtouch.screenParams(windowswidth, windowsheight);
		keyboardtouch.registerListener(this);
		iv_touch_keyboard.setOnTouchListener(keyboardtouch);
		// System code 1 (mac, per the note above) swaps in the mac keyboard artwork; other codes
		// keep the layout's default.
		if(systemInt==1){
			iv_touch_keyboard.setBackgroundResource(R.mipmap.keyboard_english_mac);
		}
	}
	/**
	 * Called through the keyboard's listener. It requests a buy intent from billing API version 3
	 * for the inapp item fullkeyboard, passing a fixed payload string. Response 0 launches the
	 * purchase screen under request code 1001, and response 7 stores the flag and unlocks at once.
	 * Any exception, including one from an unbound mService, is caught and printed.
	 */
	@Override
	public void isNotPaid() {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "fullkeyboard",
					"inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
			if (responseCode == 0) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
						Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));

			} else if(responseCode == 7){
				// item already owned
				freePaid f=new freePaid(this);
				f.setFullkeyboard(true);
				keyboardtouch.setPaid();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the purchase launched by isNotPaid (code 1001) with non-null data is handled here.
		if (requestCode == 1001 && data != null) {
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			if (resultCode == android.app.Activity.RESULT_OK) {
				try {
					// On RESULT_OK the purchase data is parsed as JSON, and its productId must
					// equal fullkeyboard to unlock. A parse failure is printed and nothing is
					// unlocked.
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					Log.i("purchase result", "You have bought the " + sku + ". Excellent choice, adventurer!");
					if (sku.equals("fullkeyboard")) {
						freePaid f = new freePaid(this);
						f.setFullkeyboard(true);
						keyboardtouch.setPaid();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.i("onactivityresult", "purchase failed");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Tracks the billing binder so that isNotPaid and onDestroy can tell whether the service is
	 * available.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with a slide-right animation and consumes the key; other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
