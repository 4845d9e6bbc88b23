/*
 * Shows the settings screen: it loads stored preferences from sharedData into seven switches and
 * two seek bars, then saves changes as the user makes them. A switch changes only when its
 * surrounding row is tapped, and onClick writes the new value at once. A seek bar value is saved
 * only when the user lets go of it. A four-column grid of background items can open the system
 * document picker. The chosen image URI is stored under "custouchpadbg" and the adapter is told to
 * show it.
 */
package com.melverix.wifimousefree.material;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.melverix.wifimousefree.BaseActivity;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.material.touchbg.bgItemAdapter;
import com.melverix.wifimousefree.util.sharedData;

public class settingsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Each switch is paired by position with a row view in the next field; the row is the click
	 * target that flips and saves it.
	 */
	private SwitchMaterial cb_autoconnect, cb_comkeys, cb_general_keepscreen, cb_general_lefthanded, cb_general_scrolldirection, cb_scrollbar, cb_vibrate;
	private View rl_autoconnect, rl_comkeys, rl_keepscreen, rl_lefthanded, rl_scrolldirection, rl_scrollbar, rl_vibrate;
	private SeekBar sb_mouse, sb_scroll;
	private int iprogress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_settings);

		TextView tvTitle = findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.setting_name));
		ImageButton imageButton = findViewById(R.id.bt_back);

		sb_mouse = findViewById(R.id.sb_mouse);
		sb_scroll = findViewById(R.id.sb_scroll);
		cb_general_scrolldirection = findViewById(R.id.cb_general_scrolldirection);
		cb_general_lefthanded = findViewById(R.id.cb_general_lefthanded);
		cb_general_keepscreen = findViewById(R.id.cb_general_keepscreen);
		cb_scrollbar = findViewById(R.id.cb_scrollbar);
		cb_vibrate = findViewById(R.id.cb_vibrate);
		cb_autoconnect = findViewById(R.id.cb_autoconnect);
		cb_comkeys = findViewById(R.id.cb_comkeys);

		rl_lefthanded = findViewById(R.id.rl_lefthanded);
		rl_scrolldirection = findViewById(R.id.rl_scrolldirection);
		rl_keepscreen = findViewById(R.id.rl_keepscreen);
		rl_scrollbar = findViewById(R.id.rl_scrollbar);
		rl_vibrate = findViewById(R.id.rl_vibrate);
		rl_autoconnect = findViewById(R.id.rl_autoconnect);
		rl_comkeys = findViewById(R.id.rl_comkeys);

		rl_lefthanded.setOnClickListener(this);
		rl_scrolldirection.setOnClickListener(this);
		rl_keepscreen.setOnClickListener(this);
		rl_scrollbar.setOnClickListener(this);
		rl_vibrate.setOnClickListener(this);
		rl_autoconnect.setOnClickListener(this);
		rl_comkeys.setOnClickListener(this);

		RecyclerView cv_list = findViewById(R.id.cv_list);
		// Four columns per row, so for example eight background items fill two rows.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
		cv_list.setLayoutManager(gridLayoutManager);
		cv_list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));
		// The adapter is created before the launcher because the result callback below calls
		// notifyCusImage on it. The launcher is registered during onCreate because the Activity
		// Result API requires registration before the activity is started.
		bgItemAdapter cusItemAdapter = new bgItemAdapter(this);
		// 注册文件选择器
		ActivityResultLauncher<String[]> filePickerLauncher = registerForActivityResult(
				new ActivityResultContracts.OpenDocument(),
				uri -> {
					// A null URI means the picker closed without a choice, so nothing is stored.
					if (uri != null) {
						// 已选择文件，保存其URI
						ContentResolver resolver = getContentResolver();
						try {
							// A persistable read grant lets the saved URI still be opened after
							// this activity or the app restarts. If the grant fails, the exception
							// is swallowed and the URI is still saved.
							resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
						} catch (Exception ignored) {

						}
						sharedData.getDefault(this).saveString("custouchpadbg",uri.toString());
						// Saving comes first so the adapter can read the new value when it
						// refreshes.
						cusItemAdapter.notifyCusImage();
					} else {
						// 用户取消选择
						Log.d("FilePicker", "User cancelled file selection");
					}
				}
		);

		// 设置点击监听器（在Adapter的接口中调用）
		cusItemAdapter.setOnItemClickListener(() -> {
			filePickerLauncher.launch(new String[]{"image/*"});
		});
		cv_list.setAdapter(cusItemAdapter);

		imageButton.setOnClickListener(view -> {
			finish();
		});
		// Stored values are applied before the listeners are attached, so restoring them
		// never writes back.
		sb_mouse.setProgress(sharedData.getDefault(this).getInt("progress", 60));
		// Both seek bars fall back to 60 when no value has been saved yet.
		sb_scroll.setProgress(sharedData.getDefault(this).getInt("scroll", 60));
		cb_general_scrolldirection.setChecked(sharedData.getDefault(this).getBoolean("scrolldirection", false));
		cb_general_lefthanded.setChecked(sharedData.getDefault(this).getBoolean("lefthand", false));
		// Keep-screen and vibrate default to on; the other switches default to off.
		cb_general_keepscreen.setChecked(sharedData.getDefault(this).getBoolean("keepscreen", true));
		cb_scrollbar.setChecked(sharedData.getDefault(this).getBoolean("scrollbar", false));
		cb_vibrate.setChecked(sharedData.getDefault(this).getBoolean("vibrate", true));
		cb_autoconnect.setChecked(sharedData.getDefault(this).getBoolean("autoconnectlast", false));
		cb_comkeys.setChecked(sharedData.getDefault(this).getBoolean("showcomkeys", false));
		// One listener serves both bars and tells them apart by reference in onStopTrackingTouch.
		sb_mouse.setOnSeekBarChangeListener(gl_seekbarListener);
		sb_scroll.setOnSeekBarChangeListener(gl_seekbarListener);
	}

	/**
	 * This field is initialised when the activity object is built, before onCreate. It only reads
	 * sb_mouse and sb_scroll inside its callbacks, by which time they are assigned.
	 */
	final SeekBar.OnSeekBarChangeListener gl_seekbarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Nothing is saved during a drag, so one drag causes a single write when the finger
			// lifts.
			iprogress = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar == sb_mouse) {
				// The key names here must match the keys read in onCreate, or the restored
				// position will not match what the user set.
				sharedData.getDefault(getApplication()).saveInt("progress", seekBar.getProgress());
			} else if (seekBar == sb_scroll) {
				sharedData.getDefault(getApplication()).saveInt("scroll", seekBar.getProgress());
			}
		}

	};
	@Override
	public void onClick(View v) {
		// Each branch flips its switch, shows the new state and saves it under the key onCreate
		// reads. For example, if left-handed is off, hand becomes true, the switch turns on and
		// "lefthand" is saved as true.
		if (v == rl_lefthanded) {
			boolean hand = !cb_general_lefthanded.isChecked();
			cb_general_lefthanded.setChecked(hand);
			sharedData.getDefault(this).saveBoolean("lefthand", hand);
		} else if (v == rl_scrolldirection) {
			boolean scroll = !cb_general_scrolldirection.isChecked();
			cb_general_scrolldirection.setChecked(scroll);
			sharedData.getDefault(this).saveBoolean("scrolldirection", scroll);
		} else if (v == rl_keepscreen) {
			boolean keepscreen = !cb_general_keepscreen.isChecked();
			cb_general_keepscreen.setChecked(keepscreen);
			sharedData.getDefault(this).saveBoolean("keepscreen", keepscreen);
		} else if (v == rl_scrollbar) {
			boolean scrollbar = !cb_scrollbar.isChecked();
			cb_scrollbar.setChecked(scrollbar);
			sharedData.getDefault(this).saveBoolean("scrollbar", scrollbar);
		} else if (v == rl_vibrate) {
			boolean vib = !cb_vibrate.isChecked();
			cb_vibrate.setChecked(vib);
			sharedData.getDefault(this).saveBoolean("vibrate", vib);
		} else if (v == rl_autoconnect) {
			boolean connect = !cb_autoconnect.isChecked();
			cb_autoconnect.setChecked(connect);
			sharedData.getDefault(this).saveBoolean("autoconnectlast", connect);
		} else if (v == rl_comkeys) {
			boolean keys = !cb_comkeys.isChecked();
			cb_comkeys.setChecked(keys);
			sharedData.getDefault(this).saveBoolean("showcomkeys", keys);
		}
	}
}
