/*
 * Shows the message screen and records how it was started, taking "startmode" from the intent and
 * defaulting to "notification". Pressing back closes it with a slide-right animation. When it was
 * opened from a notification, it first starts MainMaterial so the user lands on the main screen.
 */
package com.melverix.wifimousefree.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.widget.FloatView;

public class NewsActivity extends Activity {
	private Context mContext;

	private ImageView iv_back;
	private TextView tv_date, tv_title, tv_content, tv_alsolike;
	private LinearLayout ll_newm;
	private freePaid globalfp;
	
	private String startmode = "notification";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmessage);
		mContext = this;

		// A missing extra is treated as a notification launch, so exitActivity still compares
		// against a non-null value.
		startmode = getIntent().getStringExtra("startmode");
		if (startmode == null) {
			startmode = "notification";
		}
		Log.i("NewsActivity", "startmode " + startmode);
	
		globalfp = new freePaid(this);
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ll_native);
	
		FloatView.getDefault(this).hide();
	}

	private void exitActivity() {
		if (startmode.equals("notification")) {
			// Opened from a notification, nothing may lie beneath this screen, so the main
			// activity is started before finishing.
			startActivity(new Intent(mContext, MainMaterial.class));
		}

		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exitActivity instead of the default finish, so the notification case
		// and the animation apply.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
