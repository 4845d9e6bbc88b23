/*
 * Turns the phone's soft keyboard and a touchpad area into input for a remote computer. onCreate
 * finds the views and builds a Handler, then setTouchEvent creates a sender on the shared output
 * stream and a touchpadTouch that uses it. That sender is shared by the key listener, the text
 * watcher and the gesture overlay. Typed text is mirrored by diffing the field against its
 * previous contents, sending "BAS" for each removed character and the new tail as string keys.
 * Each resume reapplies the theme, hides the FloatView and, after 150 ms, shows the keyboard.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.MoreGestures;
import com.melverix.wifimousefree.util.TypeEditText;
import com.melverix.wifimousefree.util.sender;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.util.touchpadTouch;
import com.melverix.wifimousefree.widget.FloatView;

import java.io.OutputStream;

public class KeyBoard extends Activity {
	private touchpadTouch touchpad;
	private View imgtouch;
	private Handler handler;
	private sender senderImp;
	private Context mContext;
	private Button bt_editsend, bt_show_gesture, bt_popup;
	private InputMethodManager imm;
	private TypeEditText et_input;
	private GestureOverlayView gestures;
	private boolean isDestroy = false;
	/**
	 * Snapshot taken in beforeTextChanged, which afterTextChanged diffs the new text against.
	 */
	private String last_input = "";// 记录键盘输入前的文字

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		if (sharedData.getDefault(this).getBoolean("keepscreen", true))
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.fragment_keyboard);
		imm = (InputMethodManager) this.getApplication()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// onViewCreated must run first: it assigns imgtouch and builds the handler, which
		// setTouchEvent and onResume rely on.
		onViewCreated();
		setTouchEvent();
	}

	/**
	 * A theme value other than the four listed leaves the layout's background as it is.
	 */
	private void setTheme() {
		String theme = sharedData.getDefault(this).getString("theme", "blue");
		View parent = findViewById(R.id.ll_general);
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
		setTheme();
		FloatView.getDefault(this).hide();
		// Message 2 is handled 150 ms later on the handler built in onViewCreated; it shows the
		// keyboard and refreshes the touchpad config on every resume.
		handler.sendEmptyMessageDelayed(2, 150);
	}

	public void handleMessage() {
		// Codes: 1 rebuilds the sender and touchpad, 2 shows the keyboard and refreshes the
		// touchpad, 3 hides the keyboard; other codes are ignored.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					setTouchEvent();
				} else if (msg.what == 2) {
					show_keyboard();
					touchpad.refreshConfig();
				}else if(msg.what == 3){
					hide_keyboard();
				}
			};

		};
	}

	public void show_keyboard() {
		et_input.requestFocus();
		imm.showSoftInput(et_input, 0);
	}

	public void hide_keyboard() {
		imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
	}

	/**
	 * The computer's system as the application keeps it: 0 Windows, 1 Mac, 2 Linux.
	 */
	public void setTouchEvent() {
		int type = ((rmapplication) getApplication()).getComputerSystem();

		// A new sender and touchpadTouch are built on every call, replacing the ones the listeners
		// read. If getting the stream throws, the sender is still used, without setSocket having
		// been called.
		senderImp = new sender(this, type);
		try {
			OutputStream out = sharedData.getDefault(this).getOutStream();
			senderImp.setSocket(out);
		} catch (Exception e) {
		}

		touchpad = new touchpadTouch(type);
		touchpad.setSender(senderImp);
		imgtouch.setOnTouchListener(touchpad);
	}

	/**
	 * Returns the index of the first differing character within b's length, or b.length() if a
	 * starts with b. a must be at least as long as b, which the watcher ensures by passing the
	 * longer string first. Example: a "abcd", b "abxd" gives 2.
	 */
	private int string_compare(String a, String b) {
		int min = b.length();
		int i = 0;
		while (i < min) {
			if (a.charAt(i) != b.charAt(i)) {
				return i;
			}
			i++;
		}
		return min;// 如果完全一样,就返回b字符串长度
	}

	public void onViewCreated() {
		findViewById(R.id.bt_media_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						KeyBoard.this.finish();
					}
				});

		bt_editsend = (Button) findViewById(R.id.bt_editsend);
		bt_editsend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, KeyBoardEditSend.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		imgtouch = findViewById(R.id.mac_touchpad_view);
		handleMessage();
		et_input = (TypeEditText) findViewById(R.id.et_input);

		et_input.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter and delete are consumed on both down and up so the field never acts on
				// them, and are sent once, on up. The text is left unchanged, so the watcher does
				// not fire for them.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						senderImp.send_key("RTN");
					}
					return true;
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						senderImp.send_key("BAS");
					}
					return true;
				}
				return false;
			}
		});
		et_input.setActivity(this);
		final TextWatcher watcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// 比较last_input与当前文字,从第一个不同的字符起删除旧文字,再输入新文字
				// 比如原先是abcdq,现在是abcd,说明是按了删除键
				// 比如原先是moming,改成morning则需要先删除ing,再输入ing
				String current_input = s.toString();
				int input_length = current_input.length();
				int last_length = last_input.length();
				// Equal texts would give no "BAS" and an empty tail; returning here skips sending
				// that empty string.
				if (current_input.equals(last_input)) {
					return;
				}
				int offset = 0;
				// Both branches send one "BAS" per old character from offset on and differ only in
				// which string goes first. Example: last "moming", now "morning": offset 2, four
				// "BAS" for "ming", then tail "rning" is sent.
				if (input_length >= last_length) {
					offset = string_compare(current_input, last_input);
					for (int i = offset; i < last_length; i++) {
						senderImp.send_key("BAS");
					}
				} else {
					// current_input比last_input短,说明有文字被删除
					offset = string_compare(last_input, current_input);
					for (int i = offset; i < last_length; i++) {
						senderImp.send_key("BAS");
					}
				}
				String new_tail = current_input.substring(offset);
				if (new_tail != null && senderImp != null) {
					senderImp.send_string_keys(new_tail);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				last_input = s.toString();
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		};
		et_input.addTextChangedListener(watcher);
		gestures = (GestureOverlayView) findViewById(R.id.gesture_overlay_view_test);
		bt_show_gesture = (Button) findViewById(R.id.bt_show_gesture);
		bt_show_gesture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any state other than GONE, INVISIBLE included, switches to GONE.
				if (gestures.getVisibility() == View.GONE)
					gestures.setVisibility(View.VISIBLE);
				else
					gestures.setVisibility(View.GONE);

			}
		});

		gestures.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {

			@Override
			public void onGesturePerformed(GestureOverlayView overlay,
					Gesture gesture) {
				// Reads senderImp when the gesture completes, so a sender rebuilt by message 1 is
				// used.
				MoreGestures.instance(KeyBoard.this).recognizeTouchpad(gesture,
						senderImp);
			}
		});

		bt_popup = (Button) findViewById(R.id.bt_popup);
		bt_popup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show_keyboard();
			}
		});
	}

}
