/*
 * Sends the whole contents of a multi-line text field to the remote computer on one button press,
 * next to a touchpad area. onCreate looks up the views, then setTouchEvent builds a sender on the
 * shared output stream, a touchpadTouch using it, and the send button's listener. Each resume
 * reapplies the theme, refreshes the sender's config and keeps the soft keyboard visible on the
 * focused field. Leaving by the back key or the back button plays the right-slide animation.
 */
package com.melverix.wifimousefree.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.TypeEditText;
import com.melverix.wifimousefree.util.sender;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.util.touchpadTouch;

import java.io.OutputStream;

public class KeyBoardEditSend extends Activity {
	private touchpadTouch touchpad;
	private View imgtouch;
	private sender senderImp;
	private ImageButton bt_send;
	private TypeEditText et_input;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (sharedData.getDefault(this).getBoolean("keepscreen", true))
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_keyboard_editsend);
		// onViewCreated assigns imgtouch and et_input, which setTouchEvent's listeners and
		// onResume use.
		onViewCreated();
		setTouchEvent();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setTheme() {
		String theme = sharedData.getDefault(this).getString("theme", "blue");
		View parent = findViewById(R.id.ll_general);
		Log.i("setTheme", "theme=" + theme);
		if (theme.equals("blue")) {
			parent.setBackgroundResource(R.drawable.blue_bg);
		} else if (theme.equals("red")) {
			parent.setBackgroundResource(R.drawable.gold_bg);
		} else if (theme.equals("dark")) {
			parent.setBackgroundColor(Color.parseColor("#000000"));
		} else if (theme.equals("green")) {
			parent.setBackgroundResource(R.drawable.green_bg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 设置主题
		setTheme();
		// senderImp is created by setTouchEvent in onCreate, so it exists by the first resume.
		senderImp.refreshConfig();
		et_input.requestFocus();
		// Asks the window to keep the soft keyboard shown whenever this activity is visible.
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public void setTouchEvent() {
		int type = ((rmapplication) getApplication()).getComputerSystem();// 0 windows, 1 mac, 2 linux

		// Built the same way as in KeyBoard; if getting the stream throws, the sender is still
		// attached to the touchpad and the send button.
		senderImp = new sender(this, type);
		try {
			OutputStream out = sharedData.getDefault(this).getOutStream();
			senderImp.setSocket(out);
		} catch (Exception e) {
		}

		touchpad = new touchpadTouch(type);
		touchpad.setSender(senderImp);
		bt_send = (ImageButton) findViewById(R.id.bt_send);
		bt_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = et_input.getText().toString();
				// split drops trailing empty strings, so lines are sent with "RTN" only between
				// them and a final newline is restored by the endsWith check. Example: "ab\ncd\n"
				// splits to [ab, cd]: ab, RTN, cd, then RTN.
				String texts[] = text.split("\n");
				for (int i = 0; i < texts.length; i++) {
					senderImp.send_string_keys(texts[i]);
					if (i == (texts.length - 1)) {// 避免多余的回车
						continue;
					}
					senderImp.send_key("RTN");
				}
				if (text.endsWith("\n")) {
					senderImp.send_key("RTN");
				}
				// Clearing the field means each press sends only the text typed since the last
				// one.
				et_input.setText("");
			}
		});
		imgtouch.setOnTouchListener(touchpad);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			// The right-slide animation mirrors the left-slide used when KeyBoard opened this
			// screen.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onViewCreated() {
		findViewById(R.id.bt_media_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						KeyBoardEditSend.this.finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				});
		TextView tv=(TextView)findViewById(R.id.tv_main_title);
		// Appends a marker to the layout's title text each time the views are set up.
		tv.setText(tv.getText()+"  2");

		imgtouch = findViewById(R.id.mac_touchpad_view);
		et_input = (TypeEditText) findViewById(R.id.et_input);
		et_input.setHorizontallyScrolling(false);
		// Multi-line text starts at the top of the field and wraps instead of scrolling sideways.
		et_input.setGravity(Gravity.TOP);// 输入字符串显示位置改为上面
		et_input.setImeOptions(EditorInfo.IME_ACTION_NONE);
		et_input.setActivity(this);
	}

}
