/*
 * Plays files from a list held by the application object on a UPnP renderer device, and shows a
 * control screen with play/pause, previous/next, a position bar and a volume bar. onCreate takes
 * the controller, device, file list and start index from the application, starts a background
 * poller, then sends the current file to the renderer. The poller writes duration, current time,
 * transport state and volume into shared fields and posts message 3. The main-thread handler reads
 * those fields to redraw the bars and the play icon. Each controller command runs on its own
 * short-lived thread, and its exceptions are swallowed.
 */
package com.melverix.DLNA.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melverix.DLNA.LocalFileServer;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.ScreenUtil;
import com.melverix.wifimousefree.util.sharedData;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.sql.Time;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.controller.MediaController;

public class LocalRenderActivity extends Activity implements View.OnClickListener{
	private Activity mContext;
	private TextView tv_main_title,tv_path,tv_curtime;
	private ImageView iv_play,iv_previous,iv_next;
	private Button bt_share,bt_download;
	private SeekBar sb_play,sb_volume;
	private View iv_volume_down,iv_volume_up;
	private MediaController mController;
	private Handler handle;
	private Device ldevice= null;
	
	private String stotal_time;
	private String scur_time;
	/**
	 * Set while the user drags a bar, so the handler's refresh does not move that bar under the
	 * thumb.
	 */
	private boolean isPlaySeek = false;
	private boolean isVolomeseek = false;
	private getplaystate getplayThread;
	/**
	 * Mirrors the renderer's transport state as last polled. It starts true, so the first play()
	 * sends stop before setting the new URI.
	 */
	private boolean isPlay = true;
	private int icurVolume;
	/**
	 * Last user-dragged progress of the position bar, treated as a percentage of the total time
	 * when seeking.
	 */
	private int seekbar_play = 0;
	private int seekbar_volume = 0;
	private boolean isDestroy = false;
	/**
	 * Index into playFiles of the item now shown.
	 */
	private int curPosition;
	private List<File> playFiles;
	/**
	 * Shared by both bars; a bar that is not sb_play is taken to be the volume bar.
	 */
	private SeekBar.OnSeekBarChangeListener onSeekbarchange = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			if(seekBar == sb_play){
				isPlaySeek = false;
				// The total comes from the last poll. If it is missing or unparsable, intForTime
				// gives 0 and no seek is sent.
				int todaltime = intForTime(stotal_time);
				if(todaltime <= 0){
					return;
				}
				// For example, a total of "00:10:00" (600 s) and progress 25 give 150 s, sent as
				// "00:02:30".
				int seekt = todaltime*seekbar_play/100;
				final String sp = stringForTime(seekt);
				Log.i("seek time",sp);
				// Shows the target time at once, until the next poll overwrites it.
				scur_time = sp;
				class seekThread extends Thread{
					@Override
					public void run() {		
						try{
							mController.seek(ldevice, sp);
						}
						catch (Exception e) {
						}
					}
				};
				new seekThread().start();
			}
			else{
				isVolomeseek = false;
				class volumeThread extends Thread{
					@Override
					public void run() {			
						try{
							// The raw bar progress is sent as the renderer volume.
							mController.setplayvolume(ldevice, seekbar_volume);
						}
						catch (Exception e) {
						}
					}
				};
				new volumeThread().start();
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if(seekBar == sb_play){
				isPlaySeek = true;
			}
			else{
				isVolomeseek = true;
			}
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only drags are recorded, so the handler's own setProgress calls do not change the
			// seek or volume target.
			if(fromUser){
				if(seekBar == sb_play){
					seekbar_play = progress;
				}
				else{
						seekbar_volume = progress;
				}
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedData mSharedData = sharedData.getDefault(this);
		// Keeping the screen on is the default when no preference is stored.
		boolean keepscreen = mSharedData.getBoolean("keepscreen", true);
		if(keepscreen){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// requestFeature has to come before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_mediarender);
		mContext = this;
		getid();
		setonclickListener();
		hideShare();
		hideDownload();
		tv_path.getPaint().setFakeBoldText(true);
		rmapplication mApplication = (rmapplication)getApplication();
		mController = mApplication.getmController();
		
		playFiles = mApplication.getPlayFiles();
		curPosition = mApplication.getPlayPosition();
		tv_main_title.setText("DLNA play");
		// May call finish() when there is no file list. The isFinishing check below then stops
		// play from being called.
		freshResInfo();

		ldevice = mApplication.getDevice();
		initHandle();
		setTheme();
		getplayThread = new getplaystate();
		getplayThread.start();
		// The poller is already running here and is stopped in onDestroy.
		if(isFinishing()) return;
		play(ldevice,playFiles.get(curPosition).getPath());
	}
	private void freshResInfo() {
		if(playFiles == null) {
			finish();
			return;
		}
		// A null entry leaves the previous title and views in place.
		if(playFiles.get(curPosition) == null)return;
		tv_path.setText(playFiles.get(curPosition).getName());
        ImageView iv_image = (ImageView)findViewById(R.id.iv_image);
        
        // The thumbnail is the screen width less 40 dp, cropped to 4:3. For example, on a 1080 px
        // screen at 3x density: 1080 − 120 = 960 wide, 720 high.
        int image_width =(int) ScreenUtil.getScreenWidth(this)
        		-(int)ScreenUtil.dpToPx(LocalRenderActivity.this, 40);
        
        // Images have no timeline or volume, so those controls are hidden and a thumbnail is shown
        // instead.
        if(if_image(playFiles.get(curPosition).getName())){
        	iv_image.setVisibility(View.VISIBLE);
        	tv_curtime.setVisibility(View.INVISIBLE);
        	sb_play.setVisibility(View.INVISIBLE);
        	sb_volume.setVisibility(View.INVISIBLE);
        	iv_volume_down.setVisibility(View.INVISIBLE);
        	iv_volume_up.setVisibility(View.INVISIBLE);
        	Picasso.get()
            .load(playFiles.get(curPosition))
            .resize(image_width, image_width*3/4)
            .centerCrop()
            .into(iv_image);
        }
        else{
        	iv_image.setVisibility(View.INVISIBLE);
        	tv_curtime.setVisibility(View.VISIBLE);
        	sb_play.setVisibility(View.VISIBLE);
        	sb_volume.setVisibility(View.VISIBLE);
        	iv_volume_down.setVisibility(View.VISIBLE);
        	iv_volume_up.setVisibility(View.VISIBLE);
        }
		
	}
	@Override
	public void onDestroy() {

		super.onDestroy();
		
		// Clears the poller's loop flag, so it exits at its next check.
		getplayThread.setStop();
		getplayThread = null;
		isDestroy = true;
	}
	private void initHandle() {
		handle = new Handler(){
			@Override
			public void handleMessage(Message msg) {					
				switch(msg.what){					
				case 3:
					// periodic state refresh posted by getplaystate
					if(!isPlaySeek){
						tv_curtime.setText(scur_time);
						int todaltime = intForTime(stotal_time);
						int curtime = intForTime(scur_time);
						// An unknown or zero duration shows the bar full.
						if(todaltime == 0){
							sb_play.setProgress(100);
						}
						if(todaltime >0 && curtime >=0 && todaltime >= curtime){
							// For example, 90 s of a 360 s total gives progress 25.
							int pgr_time = curtime*100/todaltime;
							sb_play.setProgress(pgr_time);
						}
					}
					if(!isVolomeseek){
						sb_volume.setProgress(icurVolume);
					}
					if(isPlay){
						iv_play.setImageResource(R.drawable.ic_pause_black_24dp);
					}
					else{
						iv_play.setImageResource(R.drawable.ic_play_arrow_black_24px);
					}
					break;
				}
			}
		};		
	}
	private void getid() {
		tv_main_title = (TextView)findViewById(R.id.tv_main_title);
		tv_path = (TextView)findViewById(R.id.tv_path);
		iv_play = (ImageView)findViewById(R.id.iv_play);
		iv_previous = (ImageView)findViewById(R.id.iv_previous);
		iv_next = (ImageView)findViewById(R.id.iv_next);
		tv_curtime = (TextView)findViewById(R.id.tv_curtime);
		bt_share = (Button)findViewById(R.id.bt_share);
		bt_download= (Button)findViewById(R.id.bt_download);
		iv_volume_down = findViewById(R.id.iv_volume_down);
		iv_volume_up = findViewById(R.id.iv_volume_up);
		sb_play = (SeekBar)findViewById(R.id.sb_play);
		sb_volume = (SeekBar)findViewById(R.id.sb_volume);
		sb_play.setOnSeekBarChangeListener(onSeekbarchange);
		sb_volume.setOnSeekBarChangeListener(onSeekbarchange);

	}
	private void setTheme() {
		
		// An unknown theme name leaves the layout's own background.
		String theme = sharedData.getDefault(this).getString("theme", "blue");
		View ll_content = findViewById(R.id.ll_general);
		if (theme.equals("blue")) {
			ll_content.setBackgroundResource(R.drawable.blue_bg);
		} else if (theme.equals("red")) {
			ll_content.setBackgroundColor(Color.parseColor("#960001"));
		} else if (theme.equals("dark")) {
			ll_content.setBackgroundColor(Color.parseColor("#000000"));
		} else if(theme.equals("green"))
			ll_content.setBackgroundResource(R.drawable.green_bg);

			
	}
	@Override
	public void onResume() {	
		super.onResume(); 
	}
	
	private void setonclickListener(){
		iv_play.setOnClickListener(this);
		iv_previous.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		bt_share.setOnClickListener(this);
		bt_download.setOnClickListener(this);
		findViewById(R.id.bt_media_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
	
	private void hideShare(){
		bt_share.setVisibility(View.INVISIBLE);
	}
	private void hideDownload(){
		bt_download.setVisibility(View.INVISIBLE);
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.iv_next:
			playnext();
			break;
		case R.id.iv_play:
			// Toggles relative to the last polled state. The icon changes only once a later poll
			// sees the new state.
			playpause(!isPlay);
			break;
		case R.id.iv_previous:
			playprevious();
			break;
		default:
			break;
			
		}
	}
    private String stringForTime(int totalSeconds)
    {
        // For example, 3725 s gives 01:02:05.
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        return String.format("%02d:%02d:%02d",hours,minutes, seconds);
    }
    
	private int intForTime(String stime){
		if(stime == null){
			return 0;
		}
		try{
			// Time.valueOf accepts only hh:mm:ss. Any other format maps to 0, as null does. For
			// example, "00:02:30" gives 150.
			Time mtime = Time.valueOf(stime);
			return 3600 * mtime.getHours() + 60 * mtime.getMinutes() +mtime.getSeconds();
		}
		catch (IllegalArgumentException e) {
			return 0;
		}
	
	}
    public void playnext(){
		// No wrap-around: at the last item, next does nothing, and previous does nothing at index
		// 0.
		if(curPosition >= playFiles.size()-1) return;
		curPosition ++;
		freshResInfo();
		// Only a regular file is sent. Otherwise the screen updates but the renderer keeps its
		// current item.
		if(playFiles.get(curPosition).isFile()){
			play(ldevice,playFiles.get(curPosition).getPath());

		}
		
    }
    public void playprevious(){
    	if(curPosition == 0) return;
    	curPosition --;
    	freshResInfo();
    	
		if(playFiles.get(curPosition).isFile()){
			play(ldevice,playFiles.get(curPosition).getPath());

		}
    	
    }

	public void play(Device ldev,final String lsource){
		// The thread uses the controller captured here and the device passed in, not the fields
		// read later.
		final MediaController mc = mController;
		class playThread extends Thread{
			@Override
			public void run() {			
				try {
					// Stops the current item first when playing; play is sent only if the renderer
					// accepted the new URI, the app's own URL of the local file.
					if(isPlay){
						mc.stop(ldev);
					}
					if(mc.msi_seturi(ldev,LocalFileServer.getURL(lsource))){
						mc.play(ldev);
					}
				} catch (Exception e) {
					
				}
			}
		};
		new playThread().start();
	}
	
	/**
	 * Sends play when bplay is true and pause otherwise, on a background thread.
	 */
	public void playpause(final boolean bplay){
		class playThread extends Thread{
			@Override
			public void run() {	
				MediaController mc = mController;
				Device dev = ldevice;
				try {
					if(bplay){
						mc.play(dev);
					}
					else{
						mc.pause(dev);
					}
				} catch (Exception e) {
					
				}
			}
		};
		new playThread().start();
	}
	
	// Polls the renderer once a second and posts message 3 to refresh the UI.
	public class getplaystate extends Thread{
		/**
		 * Cleared by setStop. It is checked at the top of the loop and again before posting.
		 */
		private boolean bgetstate = true;	
		public void setStop(){
			bgetstate = false;
		}
		
		@Override
		public void run() {			
			MediaController mc = mController;
			Device dev = ldevice;
			while(bgetstate){
				try {
					stotal_time = mc.getduration(dev);
					scur_time =  mc.getplaycurtime(dev);
					String state = mc.getTransport(dev);
					icurVolume = mc.getplayvolume(dev);
					// Checked again after the network calls, so no refresh is posted once a stop
					// has been asked for.
					if(bgetstate){
						// Any other state string leaves isPlay unchanged.
						if(state.equals("STOPPED")){
							isPlay = false;
						}
						else if(state.equals("PLAYING")){
							isPlay = true;
		
						}
						else if(state.equals("TRANSITIONING")){
							isPlay = true;
		
						}
						else if (state.equals("PAUSED_PLAYBACK")) {
							isPlay = false;
						}
						handle.sendEmptyMessage(3);
					}
					 else{
						 break;
				     }			
					Thread.sleep(1000);
				} 
				catch (Exception e) {
					
				}
			}
		}
	}
	public boolean if_image(String fname){
    	// Takes the text after the last dot, or the whole name when there is none, and compares it
    	// without case. For example, "Photo.JPG" matches.
    	fname = fname.substring(fname.lastIndexOf(".")+1);
    	String ext = fname.toLowerCase();
    	return(ext.compareTo("png")== 0
    			||ext.compareTo("jpg")== 0
    			||ext.compareTo("gif")== 0
    			||ext.compareTo("jpeg")== 0
    			||ext.compareTo("bmp")== 0
    			||ext.compareTo("jpe")== 0);
    }
	
}
