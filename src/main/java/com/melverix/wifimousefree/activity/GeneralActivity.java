/*
 * Settings screen that shows stored preferences as two seek bars and a set of check boxes, and
 * writes each change straight back to the shared store. Each setting row is a clickable container:
 * clicking it flips its check box and saves the new value under a fixed key, while the seek bars
 * save their progress on every change. The screen also binds the Play billing service so the
 * restore row can query owned in-app items and set matching unlock flags. It handles the
 * overlay-permission round trip for the floating button option, and the background follows the
 * stored theme each time the screen resumes.
 */
package com.melverix.wifimousefree.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.material.promotion;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sharedData;

import java.util.ArrayList;

public class GeneralActivity extends AppCompatActivity implements View.OnClickListener{
	private Button bt_media_back;
	/**
	 * Each check box mirrors one stored boolean setting; the matching rows below are the actual
	 * tap targets.
	 */
	private CheckBox cb_general_scrolldirection,cb_general_lefthanded,cb_general_showfloat,cb_general_keepscreen,cb_general_show4,
			cb_scrollbar,cb_vibrate;
	private SeekBar sb_mouse,sb_scroll;
	/**
	 * Row containers registered with this activity's onClick, which tells them apart by identity.
	 */
	private View rl_lefthanded,rl_scrolldirection,rl_showfloatbutton,rl_keepscreen,rl_show4,rl_scrollbar,
	rl_vibrate,rl_restore,rl_promotion;
	private IInAppBillingService mService;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous dialog listeners and intents can reach this activity.
		mContext=this;
		setContentView(R.layout.activity_general);

		bt_media_back=(Button)findViewById(R.id.bt_media_back);
		sb_mouse=(SeekBar)findViewById(R.id.sb_mouse);
		sb_scroll=(SeekBar)findViewById(R.id.sb_scroll);
		cb_general_scrolldirection=(CheckBox)findViewById(R.id.cb_general_scrolldirection);
		cb_general_lefthanded=(CheckBox)findViewById(R.id.cb_general_lefthanded);
		cb_general_showfloat=(CheckBox)findViewById(R.id.cb_general_showfloat);
		cb_general_keepscreen=(CheckBox)findViewById(R.id.cb_general_keepscreen);
		cb_general_show4=(CheckBox)findViewById(R.id.cb_general_showcuts);
		cb_scrollbar=(CheckBox)findViewById(R.id.cb_scrollbar);
		cb_vibrate=(CheckBox)findViewById(R.id.cb_vibrate);
		
		rl_lefthanded=findViewById(R.id.rl_lefthanded);
		rl_scrolldirection=findViewById(R.id.rl_scrolldirection);
		rl_showfloatbutton=findViewById(R.id.rl_showfloatbutton);
		rl_keepscreen=findViewById(R.id.rl_keepscreen);
		rl_show4=findViewById(R.id.rl_showcuts);
		rl_scrollbar=findViewById(R.id.rl_scrollbar);
		rl_vibrate=findViewById(R.id.rl_vibrate);
		rl_restore=findViewById(R.id.rl_restore);
		rl_promotion=findViewById(R.id.rl_promotion);
		
		rl_lefthanded.setOnClickListener(this);
		rl_scrolldirection.setOnClickListener(this);
		rl_showfloatbutton.setOnClickListener(this);
		rl_keepscreen.setOnClickListener(this);
		rl_show4.setOnClickListener(this);
		rl_scrollbar.setOnClickListener(this);
		rl_vibrate.setOnClickListener(this);
		rl_restore.setOnClickListener(this);
		rl_promotion.setOnClickListener(this);
		
		bt_media_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// Loads saved values, with defaults used when a key is absent: 60 for both bars,
		// keepscreen, show4 and vibrate on, and the rest off.
		sb_mouse.setProgress(sharedData.getDefault(this).getInt("progress", 60));
		sb_scroll.setProgress(sharedData.getDefault(this).getInt("scroll", 60));
		cb_general_scrolldirection.setChecked(sharedData.getDefault(this).getBoolean("scrolldirection", false));
		cb_general_lefthanded.setChecked(sharedData.getDefault(this).getBoolean("lefthand", false)); 
		cb_general_showfloat.setChecked(sharedData.getDefault(this).getBoolean("showfloat", false));
		cb_general_keepscreen.setChecked(sharedData.getDefault(this).getBoolean("keepscreen", true));
		cb_general_show4.setChecked(sharedData.getDefault(this).getBoolean("show4", true));
		cb_scrollbar.setChecked(sharedData.getDefault(this).getBoolean("scrollbar", false));
		cb_vibrate.setChecked(sharedData.getDefault(this).getBoolean("vibrate", true));
		// Listeners are attached after setProgress, so loading the initial values does not trigger
		// a save.
		sb_mouse.setOnSeekBarChangeListener(gl_seekbarListener);
		sb_scroll.setOnSeekBarChangeListener(gl_seekbarListener);
		
		
		// Binds the Play Store billing service, and mServiceConn receives the binder later.
		// restoreFeatures depends on this bind having completed.
		Intent serviceintent = new Intent("com.android.vending.billing.InAppBillingService.BIND");  
        serviceintent.setPackage("com.android.vending");  
        bindService(serviceintent, mServiceConn, Context.BIND_AUTO_CREATE);  
	}
	/**
	 * Picks the ll_general background from the stored theme, which defaults to blue. red maps to
	 * the gold drawable and dark to plain black, and an unknown name leaves the layout's
	 * background unchanged.
	 */
	private void setTheme() {
		String theme=sharedData.getDefault(this).getString("theme", "blue");
		View view=findViewById(R.id.ll_general);
		if (theme.equals("blue")) {
			view.setBackgroundResource(R.drawable.blue_bg);
		} else if (theme.equals("red")) {
			view.setBackgroundResource(R.drawable.gold_bg);
		} else if (theme.equals("dark")) {
			view.setBackgroundColor(Color.parseColor("#000000"));
		} else if (theme.equals("green")) {
			view.setBackgroundResource(R.drawable.green_bg);
		}
	}
	/**
	 * Asks billing API version 3 for owned inapp items and sets the unlock flag that matches each
	 * SKU. The SKU, data and signature lists are read in parallel by the same index. Exceptions,
	 * including one from an unbound service, are printed, and the success toast is shown whatever
	 * happened.
	 */
	private void restoreFeatures(){
		try {
			Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
			Log.i("restorefeatures", "start.....");
			int response = ownedItems.getInt("RESPONSE_CODE");
			Log.i("restorefeatures", "result :" + response);
			
			if(response == 0){
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
				freePaid f=new freePaid(this);
				for (int i = 0; i < purchaseDataList.size(); ++i) {
				   String purchaseData = purchaseDataList.get(i);
				   String signature = signatureList.get(i);
				   String sku = ownedSkus.get(i);
				   Log.i("purchased", sku);
				   // SKUs not listed here are skipped. For example, owning removeads and
				   // proversion turns ads off and marks the paid version.
				   if(sku.equals("mediacontroller")){
					   f.setMediaController(true);
				   }else if(sku.equals("fullkeyboard")){
					   f.setFullkeyboard(true);
				   }else if(sku.equals("joystick")){
					   f.setJoystick(true);
				   }else if(sku.equals("remoteapplications")){
					   f.setRemoteapplications();
				   }else if(sku.equals("rdp")){
					   f.setRDP(true);
				   }else if(sku.equals("removeads")){
					   f.setShowAds(false);
				   }else if(sku.equals("proversion")){
					   f.setPaidVersion();
				   }else if(sku.equals("fileexplorer")){
					   f.setFileExplorer(true);
				   }
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Toast.makeText(this, getString(R.string.setting_restore_ok), Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onResume(){
		super.onResume();
		// Applied in onResume rather than onCreate, so a theme changed on another screen shows on
		// return.
		setTheme();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		if (mService != null) {
			unbindService(mServiceConn);  
        }
	}
	/**
	 * Fills and clears mService as the billing service connects and disconnects, which
	 * restoreFeatures and onDestroy depend on.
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
	private SeekBar.OnSeekBarChangeListener gl_seekbarListener = new SeekBar.OnSeekBarChangeListener() {  
	  
	    @Override  
	    public void onStopTrackingTouch(SeekBar seekBar) {  
	    }  
	  
	    @Override  
	    public void onStartTrackingTouch(SeekBar seekBar) {  
	    }  
	  
	    // Saves on every change, including each step of a drag. The two bars are told apart by
	    // identity and stored under progress and scroll.
	    @Override  
	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {  
	        if (seekBar == sb_mouse) {  
	        	sharedData.getDefault(getApplication()).saveInt("progress", progress);
	        } else if (seekBar == sb_scroll) {  
	        	sharedData.getDefault(getApplication()).saveInt("scroll", progress);
	        }  
	    }  
	};
	@Override
	public void onClick(View v) {
		// Each toggle row inverts its check box, shows the new state and saves it, so the view and
		// the store stay in step.
		if(v==rl_lefthanded){
			boolean lefthand=!cb_general_lefthanded.isChecked();
			cb_general_lefthanded.setChecked(lefthand);
			sharedData.getDefault(this).saveBoolean("lefthand", lefthand);
		}else if(v==rl_scrolldirection){
			boolean scrolldirection=!cb_general_scrolldirection.isChecked();
			cb_general_scrolldirection.setChecked(scrolldirection);
			sharedData.getDefault(this).saveBoolean("scrolldirection", scrolldirection);
		}else if(v==rl_showfloatbutton){
			boolean showfloat=!cb_general_showfloat.isChecked();
			cb_general_showfloat.setChecked(showfloat);
			sharedData.getDefault(this).saveBoolean("showfloat", showfloat);
			// On Android M or later, turning the floating button on without overlay permission
			// shows an explanation dialog and returns. The OK button opens the system settings,
			// and the outcome comes back under request code 100.
			if(showfloat){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(this)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage(mContext.getResources().getString(R.string.alert_window_explain)).setCancelable(false)
								.setNegativeButton(mContext.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								});
						builder.setPositiveButton(mContext.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {

							@TargetApi(Build.VERSION_CODES.M)
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opens the overlay-permission page for this package only.
								Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
								startActivityForResult(intent, 100);
							}
						}).show();
						return;
					}
				}
			}
		}else if(v==rl_keepscreen){
			boolean keepscreen=!cb_general_keepscreen.isChecked();
			cb_general_keepscreen.setChecked(keepscreen);
			sharedData.getDefault(this).saveBoolean("keepscreen", keepscreen);
		}else if(v==rl_show4){
			boolean show4=!cb_general_show4.isChecked();
			cb_general_show4.setChecked(show4);
			sharedData.getDefault(this).saveBoolean("show4", show4);
		}else if(v==rl_scrollbar){
			boolean scrollbar=!cb_scrollbar.isChecked();
			cb_scrollbar.setChecked(scrollbar);
			sharedData.getDefault(this).saveBoolean("scrollbar", scrollbar);
		}else if(v==rl_vibrate){
			boolean vibrate=!cb_vibrate.isChecked();
			cb_vibrate.setChecked(vibrate);
			sharedData.getDefault(this).saveBoolean("vibrate", vibrate);
		}else if(v==rl_restore){
			// Relies on mService being bound; if it is not, the failure is caught inside
			// restoreFeatures.
			restoreFeatures();
		}else if(v==rl_promotion){
			// Opens the promotion screen with a slide-left animation, the reverse of the back
			// transition.
			Intent intent=new Intent(mContext,promotion.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("onActivityResult", "purchased result");
		// Request 100 is the overlay settings round trip. If permission is still missing on M or
		// later, the floating-button setting and its box are both turned off; otherwise the
		// setting is saved as on.
		if (requestCode == 100) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(this)) {
					sharedData.getDefault(this).saveBoolean("showfloat", false);
					cb_general_showfloat.setChecked(false);
					return;
				}
			}
			sharedData.getDefault(this).saveBoolean("showfloat", true);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with a slide-right animation and consumes the key; other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}
}
