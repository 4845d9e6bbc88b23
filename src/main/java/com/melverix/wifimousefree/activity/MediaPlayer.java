/*
 * Shows a remote media-control screen that turns button taps, hardware volume keys, touchpad drags
 * and drawn gestures into commands sent to a computer. onCreate first finds the views and wires
 * the listeners in onViewCreated. It then calls setTouchEvent, which builds a sender on the output
 * stream held by sharedData and attaches a touchpad to the touch view. One player button is
 * checked, either from the "whichapp" intent extra or from the saved "defaultplayer" name. onClick
 * and the gesture listener read that choice through whoHasSelected, and together with isystem it
 * decides which key sequence or string command goes out.
 */
package com.melverix.wifimousefree.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.MoreGestures;
import com.melverix.wifimousefree.util.sender;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.util.touchpadTouch;
import com.melverix.wifimousefree.widget.FloatView;
import com.melverix.wifimousefree.widget.MediaCombineButton;

import java.io.OutputStream;

public class MediaPlayer extends Activity implements View.OnClickListener {
	
	private Context mContext;
	private ImageView bt_pre, bt_play, bt_next, bt_max, bt_mute, bt_min,
			bt_inc, bt_close;
	private MediaCombineButton btn_quicktime, btn_vlc, btn_spotify,
			btn_mplayer, btn_window, btn_itunes, btn_youtube,btn_potplayer,btn_netflix;
	private GestureOverlayView gestures;
	private Button bt_show_gesture;

	private sender senderImp;
	private touchpadTouch touchpad;
	private View imgtouch;
	private Handler handler;
	
	/**
	 * Computer system code read from the application in setTouchEvent. It is 0 until then, and
	 * onClick treats 1 as a target that takes "player <action> <index>" commands.
	 */
	private int isystem = 0;
	
	/**
	 * Saves the tapped player's display name under "defaultplayer". onViewCreated matches it
	 * against the fixed names ("QuickTime", "VLC", "Windows MP" and so on), so any other name
	 * leaves no button checked.
	 */
	private MediaCombineButton.CombineButtonClickListener playerClick = new MediaCombineButton.CombineButtonClickListener() {

		@Override
		public void onClickListener(String playerName) {
			Log.i("click", playerName);
			sharedData.getDefault(MediaPlayer.this).saveString("defaultplayer", playerName);
		}

		@Override
		public void onDeleteListener(String playerName) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		// Keeps the screen on unless the "keepscreen" preference is explicitly false.
		if(sharedData.getDefault(this).getBoolean("keepscreen", true))
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		mContext = this;
		setContentView(R.layout.fragment_mediaplayer);
		// This must run before setTouchEvent, which attaches its listener to imgtouch, and
		// imgtouch is only found here.
		onViewCreated();

		setTouchEvent();
		
		Intent i = getIntent();
		if (i != null) {
			// Uses the same 0–8 numbering as whoHasSelected. For example, 4 checks the Windows MP
			// button. A value of -1 keeps the saved default chosen in onViewCreated, and other
			// values check nothing.
			int which = i.getIntExtra("whichapp", -1);
			if (which == -1)
				return;
			switch (which) {
			case 0:
				btn_quicktime.setCombineBtnChecked(true);
				break;
			case 1:
				btn_vlc.setCombineBtnChecked(true);
				break;
			case 2:
				btn_spotify.setCombineBtnChecked(true);
				break;
			case 3:
				btn_mplayer.setCombineBtnChecked(true);
				break;
			case 4:
				btn_window.setCombineBtnChecked(true);
				break;
			case 5:
				btn_itunes.setCombineBtnChecked(true);
				break;
			case 6:
				btn_youtube.setCombineBtnChecked(true);
				break;
			case 7:
				btn_potplayer.setCombineBtnChecked(true);
				break;
			case 8:
				btn_netflix.setCombineBtnChecked(true);
				break;
			}
		}
	}

	/**
	 * Any theme value not listed leaves the layout's background unchanged. Note that "red" maps to
	 * the gold drawable.
	 */
	private void setTheme() {
		String theme = sharedData.getDefault(this).getString("theme", "blue");
		View ll_general = findViewById(R.id.ll_general);
		if (theme.equals("blue")) {
			ll_general.setBackgroundResource(R.drawable.blue_bg);
		} else if (theme.equals("red")) {
			ll_general.setBackgroundResource(R.drawable.gold_bg);
		} else if (theme.equals("dark")) {
			ll_general.setBackgroundColor(Color.parseColor("#000000"));
		} else if (theme.equals("green")) {
			ll_general.setBackgroundResource(R.drawable.green_bg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading the theme on every resume applies a changed preference whenever the activity
		// returns to the foreground.
		setTheme();
		FloatView.getDefault(this).hide();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void handleMessage() {
		// When a message with what 1 arrives, this rebuilds the sender and touchpad so they use
		// the output stream sharedData holds at that moment.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					setTouchEvent();
				}
			}
		};
	}

	public void setTouchEvent() {
		// Each call replaces senderImp. The buttons and gestures read the field when they fire, so
		// they always use the latest sender.
		isystem = ((rmapplication) getApplication()).getComputerSystem();

		senderImp = new sender(this, isystem);
		
		// If fetching the stream throws, the exception is ignored and this call sets no socket on
		// the new sender.
		try {
			OutputStream os = sharedData.getDefault(mContext)
					.getOutStream();
			senderImp.setSocket(os);
		} catch (Exception e) {
		}

		// The touchpad shares the sender, so touch movement and button commands go out on the same
		// stream.
		touchpad = new touchpadTouch(isystem);
		touchpad.setSender(senderImp);
		
		imgtouch.setOnTouchListener(touchpad);
	}

	/**
	 * 0:quicktime 1:vlc 2:spotify 3:mplayer 4:window 5:itunes 
	 * 6:youtube 7:potplayer 8:netflix
	 */
	private int whoHasSelected() {
		// Checks run in this order and the first checked button wins. With none checked the result
		// is 0, the same as QuickTime.
		if (btn_quicktime.isCombineBtnChecked())
			return 0;
		if (btn_vlc.isCombineBtnChecked())
			return 1;
		if (btn_spotify.isCombineBtnChecked())
			return 2;
		if (btn_mplayer.isCombineBtnChecked())
			return 3;
		if (btn_window.isCombineBtnChecked())
			return 4;
		if (btn_itunes.isCombineBtnChecked())
			return 5;
		if (btn_youtube.isCombineBtnChecked())
			return 6;
		if(btn_potplayer.isCombineBtnChecked())
			return 7;
		if (btn_netflix.isCombineBtnChecked())
			return 8;
		
		return 0;
	}

	public void onViewCreated() {
		findViewById(R.id.bt_media_back).setOnClickListener(this);
		bt_pre = (ImageView) findViewById(R.id.bt_pre);
		bt_play = (ImageView) findViewById(R.id.bt_play);
		bt_next = (ImageView) findViewById(R.id.bt_next);

		bt_max = (ImageView) findViewById(R.id.bt_max);
		bt_mute = (ImageView) findViewById(R.id.bt_mute);
		bt_min = (ImageView) findViewById(R.id.bt_min);
		bt_inc = (ImageView) findViewById(R.id.bt_inc);
		bt_close = (ImageView) findViewById(R.id.bt_close);

		bt_pre.setOnClickListener(this);
		bt_play.setOnClickListener(this);
		bt_next.setOnClickListener(this);

		bt_max.setOnClickListener(this);
		bt_mute.setOnClickListener(this);
		bt_min.setOnClickListener(this);
		bt_inc.setOnClickListener(this);
		bt_close.setOnClickListener(this);
		
		imgtouch = findViewById(R.id.mac_touchpad_view);

		handleMessage();

		btn_quicktime = (MediaCombineButton) findViewById(R.id.btn_quicktime);
		btn_vlc = (MediaCombineButton) findViewById(R.id.btn_vlc);
		btn_spotify = (MediaCombineButton) findViewById(R.id.btn_spotify);
		btn_mplayer = (MediaCombineButton) findViewById(R.id.btn_mplayer);
		btn_window = (MediaCombineButton) findViewById(R.id.btn_window);
		btn_itunes = (MediaCombineButton) findViewById(R.id.btn_itunes);
		btn_youtube = (MediaCombineButton) findViewById(R.id.btn_youtube);
		btn_potplayer = (MediaCombineButton) findViewById(R.id.btn_potplayer);
		btn_netflix = (MediaCombineButton) findViewById(R.id.btn_netflix);

		btn_quicktime.setCombineBtnClickListener(playerClick);
		btn_vlc.setCombineBtnClickListener(playerClick);
		btn_spotify.setCombineBtnClickListener(playerClick);
		btn_mplayer.setCombineBtnClickListener(playerClick);
		btn_window.setCombineBtnClickListener(playerClick);
		btn_itunes.setCombineBtnClickListener(playerClick);
		btn_youtube.setCombineBtnClickListener(playerClick);
		btn_potplayer.setCombineBtnClickListener(playerClick);
		btn_netflix.setCombineBtnClickListener(playerClick);
		
		// Runs only without a "whichapp" extra. When the extra is present, onCreate checks the
		// button from it after this method returns.
		if(getIntent().getIntExtra("whichapp", -1) == -1)
		{
			String sdefaultplayer = sharedData.getDefault(this).
					getString("defaultplayer", "QuickTime");
			Log.i("sdefaultplayer", sdefaultplayer);
			if(sdefaultplayer.equals("QuickTime"))
			{
				btn_quicktime.setCombineBtnChecked(true);
			}
			else if(sdefaultplayer.equals("VLC"))
			{
				btn_vlc.setCombineBtnChecked(true);
			}
			else if(sdefaultplayer.equals("Spotify"))
			{
				btn_spotify.setCombineBtnChecked(true);
			}
			else if(sdefaultplayer.equals("MPlayerX"))
			{
				btn_mplayer.setCombineBtnChecked(true);
			}
			else if(sdefaultplayer.equals("Windows MP"))
			{
				btn_window.setCombineBtnChecked(true);
			}
			else if(sdefaultplayer.equals("Itunes"))
			{
				btn_itunes.setCombineBtnChecked(true);
			}
			else if(sdefaultplayer.equals("YouTube"))
			{
				btn_youtube.setCombineBtnChecked(true);
			}
			else if(sdefaultplayer.equals("Potplayer"))
			{
				btn_potplayer.setCombineBtnChecked(true);
			}
			else if(sdefaultplayer.equals("Netflix"))
			{
				btn_netflix.setCombineBtnChecked(true);
			}
		}

		gestures = (GestureOverlayView) findViewById(R.id.gesture_overlay_view_test);
		bt_show_gesture = (Button)findViewById(R.id.bt_show_gesture);
		bt_show_gesture.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Toggles only between GONE and VISIBLE. Any other state, such as INVISIBLE,
				// becomes GONE.
				int state = gestures.getVisibility();
				if(state == View.GONE)
					gestures.setVisibility(View.VISIBLE);
				else 
					gestures.setVisibility(View.GONE);
			}
		});
		gestures.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener(){
			@Override
			public void onGesturePerformed(GestureOverlayView overlay,
					Gesture gesture) {
				// Recognizes the gesture for the currently selected player and sends the result
				// through the current senderImp.
				MoreGestures.instance(MediaPlayer.this).recognizeMedia(gesture,
						senderImp, whoHasSelected());
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Vibrates for 30 ms on every button except back, unless the "vibrate" preference is
		// false.
		if (v.getId() != R.id.bt_media_back) {
			if (sharedData.getDefault(this).getBoolean("vibrate", true)) {
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE))
						.vibrate(30);
			}
		}

		// Read on each click, so commands follow whichever player is checked at that moment.
		int player = whoHasSelected();
		
		switch (v.getId()) {
		case R.id.bt_pre:
			// Netflix is tested before isystem, so it always gets keystrokes (here Shift+LF)
			// whatever the system is.
			if (player == 8) {// netflix
				senderImp.send_key_down("SHIFT");
				senderImp.send_key_down("LF");
				senderImp.send_key_up("LF");
				senderImp.send_key_up("SHIFT");
			}else	if (isystem == 1) {
				// When isystem is 1, the action is sent with the player index and the remote side
				// picks the player. For example, Spotify gives "player prev 2".
				senderImp.send_string_message("player prev " + player);
			} else {
				// On other systems, YouTube and PotPlayer get their own keystrokes, and every
				// other player gets the generic "media prev".
				if (player == 6) {// youtube
					senderImp.send_key_down("SHIFT");
					senderImp.send_key_down("p");
					senderImp.send_key_up("p");
					senderImp.send_key_up("SHIFT");
				} else if(player ==7){
					senderImp.send_key_down("PGUP");
					senderImp.send_key_up("PGUP");
				}else {
					senderImp.send_string_message("media prev");
				}
			}
			break;
		case R.id.bt_play:
			if (player == 8) {// netflix
				senderImp.send_key_down("SPC");
				senderImp.send_key_up("SPC");
			}else	if (isystem == 1) {
				senderImp.send_string_message("player play " + player);
			} else {
				if (player == 6) {// youtube
					senderImp.send_key_down("k");
					senderImp.send_key_up("k");
				} else if(player ==7){
					senderImp.send_key_down("SPC");
					senderImp.send_key_up("SPC");
				}else {
					senderImp.send_string_message("media play");
				}
			}
			break;
		case R.id.bt_next:
			if (player == 8) {// netflix
				senderImp.send_key_down("SHIFT");
				senderImp.send_key_down("RT");
				senderImp.send_key_up("RT");
				senderImp.send_key_up("SHIFT");
			}else	if (isystem == 1) {
				senderImp.send_string_message("player next " + player);
			} else {
				if (player == 6) {// youtube
					senderImp.send_key_down("SHIFT");
					senderImp.send_key_down("n");
					senderImp.send_key_up("n");
					senderImp.send_key_up("SHIFT");
				} else if(player ==7){
					senderImp.send_key_down("PGDN");
					senderImp.send_key_up("PGDN");
				}else {
					senderImp.send_string_message("media next");
				}
			}
			break;

		case R.id.bt_max:
			if (player == 8) {// netflix
				senderImp.send_key_down("f");
				senderImp.send_key_up("f");
			}else	if (isystem == 1) {
				senderImp.send_string_message("player max " + player);
			} else {
				if (player == 6) {// youtube
					senderImp.send_key_down("f");
					senderImp.send_key_up("f");
				}else if(player == 7){
					senderImp.send_key_down("RTN");
					senderImp.send_key_up("RTN");
				} else {
					senderImp.send_string_message("window maximize");
				}
			}
			break;

		// Mute, close and both volume buttons send the same command whatever player is selected.
		case R.id.bt_mute:
			senderImp.send_string_message("MUTE");
			break;
		case R.id.bt_close:
			senderImp.send_window_close();
			break;

		case R.id.bt_min:
			senderImp.send_string_message("VOLUMEDN");
			break;
		case R.id.bt_inc:
			senderImp.send_string_message("VOLUMEUP");
			break;
		case R.id.bt_media_back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// hardware volume keys control the remote volume

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			senderImp.send_string_message("VOLUMEDN");
			// Returning true consumes the key, so the phone's own volume does not change. Every
			// other key falls through to super, so back still works.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			senderImp.send_string_message("VOLUMEUP");
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
