package com.melverix.wifimousefree.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.widget.AdManager;

public class OurAdActivity extends Activity{
	private Button downloadButton,closeButton;
	private TextView titleText,appNameText;
	private ImageView screenImage;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Window features must be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_ad);
		String info = getIntent().getStringExtra("info");
		titleText = (TextView) findViewById(R.id.tv_title);
		downloadButton = (Button) findViewById(R.id.bt_download);
		screenImage = (ImageView) findViewById(R.id.iv_screen);
		appNameText = (TextView) findViewById(R.id.tv_appname);
		closeButton = (Button) findViewById(R.id.bt_close);
		// info is '|'-separated: [0] title, [4] package name, [5] app name
		final String[] infos = info.split("\\|");
		titleText.setText(infos[0]);
		appNameText.setText(infos[5]);
		closeButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		downloadButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent localIntent=new Intent("android.intent.action.VIEW");
				localIntent.setData(Uri.parse("market://details?id="+ infos[4]));
				try {
					startActivity(localIntent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} catch (ActivityNotFoundException e) {
					// no app on the phone opens store links
				}
			}
		});
    	AdManager.getInstance(this).onAdShown();
	}

}
