/*
 * Drives a remote DLNA renderer from the phone: it shows the current entry of a playlist held by
 * the application object, sends play, pause, seek, volume and track changes through a
 * MediaController, and can download the current resource with the system DownloadManager. onCreate
 * takes the controller, playlist, position and device from the application, builds the view,
 * starts a polling thread and asks the device to play the current entry. The polling thread writes
 * duration, position, transport state and volume into shared fields and posts a message, and the
 * handler from initHandle copies those fields into the seek bars, time label and play icon on the
 * main thread. Each device command runs on its own short-lived thread and ignores exceptions, so
 * the next poll is what corrects the screen.
 */
package com.melverix.DLNA.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.ScreenUtil;
import com.melverix.wifimousefree.util.sharedData;
import com.squareup.picasso.Picasso;

import java.sql.Time;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;

public class MediaRenderActivity extends Activity implements View.OnClickListener {
    /**
     * Renderer that receives every command, taken from the application in onCreate and read by the
     * polling and command threads.
     */
    private Device ldevice = null;
    private MediaController mController;
    /**
     * True while the user drags the matching bar, so the polled values do not move it under the
     * finger.
     */
    private boolean isPlaySeek = false;
    private boolean isVolomeseek = false;
    private SeekBar sb_play, sb_volume;
    /**
     * Times in hh:mm:ss text as the device reports them, written by the polling thread and parsed
     * by intForTime.
     */
    private String scur_time, stotal_time;
    /**
     * seekbar_play is treated as a percentage of the duration when seeking, seekbar_volume is sent
     * unchanged to the device, and icurVolume holds the last polled volume.
     */
    private int seekbar_play = 0, seekbar_volume = 0, icurVolume;

    private boolean isDestroy = false;
    private Handler handle;
    private getplaystate getplayThread;
    private ImageView iv_play, iv_previous, iv_next;
    private SeekBar.OnSeekBarChangeListener onSeekbarchange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user moves are stored, because the handler's own setProgress calls arrive with
            // fromUser false and must not replace the target the user chose.
            if (fromUser) {
                if (seekBar == sb_play) {
                    seekbar_play = progress;
                } else {
                    seekbar_volume = progress;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBar == sb_play) {
                isPlaySeek = true;
            } else {
                isVolomeseek = true;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar == sb_play) {
                isPlaySeek = false;
                // Example: a duration of "00:10:00" gives 600 s, and a bar at 25 gives 150 s, sent
                // as "00:02:30". An unknown or unparseable duration gives 0 and the seek is
                // dropped.
                int itime = intForTime(stotal_time);
                if (itime <= 0)
                    return;
                int iposion = itime * seekbar_play / 100;
                final String sp = stringForTime(iposion);
                Log.i("seek time", sp);
                scur_time = sp;
                // The seek is a network call, so it runs off the main thread, and a failure is
                // ignored.
                class seekThread extends Thread {
                    @Override
                    public void run() {
                        try {
                            mController.seek(ldevice, sp);
                        } catch (Exception e) {

                        }
                    }
                }
                new seekThread().start();
            } else {
                isVolomeseek = false;
                class volumeThread extends Thread {
                    @Override
                    public void run() {
                        try {
                            // The volume is read when the thread runs, which is after the drag has
                            // ended.
                            mController.setplayvolume(ldevice, seekbar_volume);
                        } catch (Exception e) {

                        }
                    }
                }
                new volumeThread().start();
            }
        }
    };

    private View iv_volume_down;
    private View iv_volume_up;
    private Button bt_share;
    private Button bt_download;
    private LinearLayout fl_ads;
    private TextView tv_main_title;
    private TextView tv_path;
    private TextView tv_curtime;

    private List<ContentNode> playNodes;
    private int curPosition;
    private String curTitle;
    private String curURL;
    private String curFilename;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the screen on is the default when the preference has never been saved.
        if (sharedData.getDefault(this).getBoolean("keepscreen", true))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestFeature has to come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_mediarender);
        // Used later by the dialog listener and by doDownload.
        mContext = this;

        tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        tv_path = (TextView) findViewById(R.id.tv_path);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_previous = (ImageView) findViewById(R.id.iv_previous);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        tv_curtime = (TextView) findViewById(R.id.tv_curtime);

        bt_share = (Button) findViewById(R.id.bt_share);
        bt_download = (Button) findViewById(R.id.bt_download);
        iv_volume_down = findViewById(R.id.iv_volume_down);
        iv_volume_up = findViewById(R.id.iv_volume_up);
        fl_ads = (LinearLayout) findViewById(R.id.fl_adplaceholder);

        sb_play = (SeekBar) findViewById(R.id.sb_play);
        sb_volume = (SeekBar) findViewById(R.id.sb_volume);
        sb_play.setOnSeekBarChangeListener(onSeekbarchange);
        sb_volume.setOnSeekBarChangeListener(onSeekbarchange);

        iv_play.setOnClickListener(this);
        iv_previous.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        bt_share.setOnClickListener(this);
        bt_download.setOnClickListener(this);
        tv_path.getPaint().setFakeBoldText(true);

        findViewById(R.id.bt_media_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Sets the slide-out animation for the closing screen.
                MediaRenderActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        rmapplication application = (rmapplication) getApplication();
        mController = application.getmController();
        playNodes = application.getPlaynode();
        curPosition = application.getPlayPosition();
        tv_main_title.setText(getString(R.string.dlna_renderer_title));
        // freshResInfo can call finish when the playlist or the current entry is null, and it uses
        // the seek bars, so the views must be found first.
        freshResInfo();

        ldevice = application.getDevice();
        // The handler has to exist before the polling thread starts, since that thread posts to
        // it.
        initHandle();

        setTheme();

        //启动获取播放状态线程
        getplayThread = new getplaystate();
        getplayThread.start();
        // If freshResInfo has already finished the activity, no play command is sent.
        if (isFinishing()) return;

        // The first resource URL of the current entry is sent to the renderer.
        ItemNode itemNode = (ItemNode) playNodes.get(curPosition);
        ResourceNode resNode = itemNode.getFirstResource();
        play(ldevice, resNode.getURL());

    }

    /**
     * Reloads the cached title, URL and download filename for curPosition and switches the layout
     * between image mode and playback mode. For a non-item entry or one with no resource, it
     * leaves the earlier values in place.
     */
    private void freshResInfo() {
        if (playNodes == null) {
            finish();
            return;
        }

        if (playNodes.get(curPosition) == null) {
            finish();
            return;
        }

        if (!playNodes.get(curPosition).isItemNode()) return;
        ItemNode item = (ItemNode) playNodes.get(curPosition);
        ResourceNode resNode = item.getFirstResource();
        if (resNode == null) return;

        curTitle = playNodes.get(curPosition).getTitle();
        curURL = resNode.getURL();

        // The suffix runs from the last dot of the whole URL. For example, title "Song" and
        // ".../a/song.mp3" give "Song.mp3". When no dot is found after index 0, curFilename keeps
        // its previous value.
        int lastpoint = resNode.getURL().lastIndexOf(".");
        if (lastpoint > 0)
            curFilename = curTitle + resNode.getURL().substring(lastpoint);
        tv_path.setText(curTitle);
        Log.i("node type", " =" + resNode.isImageClass(playNodes.get(curPosition).getUPnPClass()));
        ImageView iv_image = findViewById(R.id.iv_image);
        // The image is fitted to the screen width less 40 dp, with a 4:3 height, then
        // centre-cropped.
        final int widthDpPixel = (int) ScreenUtil.getScreenWidth(this) -
                (int) ScreenUtil.dpToPx(this, 40);
        // Image entries hide the time, seek, volume and ad views. Other entries show the playback
        // controls again but leave the ad placeholder's visibility as it was.
        if (resNode.isImageClass(playNodes.get(curPosition).getUPnPClass())) {
            iv_image.setVisibility(View.VISIBLE);
            tv_curtime.setVisibility(View.INVISIBLE);

            sb_play.setVisibility(View.INVISIBLE);
            sb_volume.setVisibility(View.INVISIBLE);
            iv_volume_down.setVisibility(View.INVISIBLE);
            iv_volume_up.setVisibility(View.INVISIBLE);
            fl_ads.setVisibility(View.INVISIBLE);

            Picasso.get().load(curURL).resize(widthDpPixel, widthDpPixel * 3 / 4).centerCrop().into(iv_image);
        } else {
            iv_image.setVisibility(View.INVISIBLE);
            tv_curtime.setVisibility(View.VISIBLE);
            sb_play.setVisibility(View.VISIBLE);
            sb_volume.setVisibility(View.VISIBLE);
            iv_volume_down.setVisibility(View.VISIBLE);
            iv_volume_up.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Polls the renderer and hands the results to the handler. It runs from onCreate until setStop
     * is called in onDestroy.
     */
    public class getplaystate extends Thread {
        private boolean bgetstate = true;

        public void setStop() {
            bgetstate = false;
        }

        public void run() {
            // The controller and device are captured once, so later changes to the fields do not
            // reach this loop.
            MediaController mediaController = mController;
            Device device = ldevice;
            while (bgetstate) {
                try {
                    stotal_time = mediaController.getduration(device);
                    scur_time = mediaController.getplaycurtime(device);
                    String sstate = mediaController.getTransport(device);
                    icurVolume = mediaController.getplayvolume(device);
                    // A stop requested while the four calls were running skips the last message.
                    if (!bgetstate)
                        return;

                    // Any other transport string leaves isPlay unchanged. An exception, including
                    // a null state, skips both the message and the sleep, so the next round starts
                    // at once.
                    if (sstate.equals("STOPPED")) {
                        isPlay = false;
                    } else if (sstate.equals("PLAYING")) {
                        isPlay = true;
                    } else if (sstate.equals("TRANSITIONING")) {
                        isPlay = true;
                    } else if (sstate.equals("PAUSED_PLAYBACK")) {
                        isPlay = false;
                    }
                    // The handler was created on the main thread in onCreate, so the view updates
                    // run there.
                    handle.sendEmptyMessage(MSG_REFRSH_RECMOTE_STATE);

                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the loop after its current round, and the loop posts no more messages after that.
        getplayThread.setStop();
        getplayThread = null;

        isDestroy = true;
    }

    private static final int MSG_REFRSH_RECMOTE_STATE = 3;

    private void initHandle() {
        handle = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REFRSH_RECMOTE_STATE:
                        // Example: total "00:04:00" is 240 s and current "00:01:00" is 60 s,
                        // giving 25. A zero total fills the bar, and a current time past the total
                        // leaves the bar unchanged.
                        if (!isPlaySeek) {
                            tv_curtime.setText(scur_time);
                            int itotaltime = intForTime(stotal_time);
                            int icurtime = intForTime(scur_time);
                            if (itotaltime == 0) {
                                sb_play.setProgress(100);
                            }
                            if ((itotaltime > 0) && (icurtime >= 0) && (itotaltime >= icurtime)) {
                                int ipercent = icurtime * 100 / itotaltime;
                                sb_play.setProgress(ipercent);
                            }
                        }
                        if (!isVolomeseek) {
                            // The polled volume is used directly as progress, on the same scale
                            // that setplayvolume receives.
                            sb_volume.setProgress(icurVolume);
                        }
                        if (isPlay) {
                            iv_play.setImageResource(R.drawable.ic_pause_black_24dp);
                        } else {
                            iv_play.setImageResource(R.drawable.ic_play_arrow_black_24px);
                        }
                        break;
                }
            }
        };
    }

    private void setTheme() {
        // "blue" is the default. An unknown value leaves the layout's own background.
        String theme = sharedData.getDefault(this).getString("theme", "blue");
        View ll_general = findViewById(R.id.ll_general);

        if (theme.equals("blue")) {
            ll_general.setBackgroundResource(R.drawable.blue_bg);
        } else if (theme.equals("red")) {
            ll_general.setBackgroundColor(Color.parseColor("#960001"));
        } else if (theme.equals("dark")) {
            ll_general.setBackgroundColor(Color.parseColor("#000000"));
        } else if (theme.equals("green")) {
            ll_general.setBackgroundResource(R.drawable.green_bg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Gives the back key the same slide-out as the back button.
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_share:
                // Opens the system list of downloads.
                Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                startActivity(intent);
                break;
            case R.id.bt_download:
                // The notice shows until the user presses OK once. That stores the flag and starts
                // the download.
                final boolean isPermissionTipShowed = sharedData.getDefault(this).getBoolean("DLNA_DOWNLOAD_NOTICE", false);
                if (!isPermissionTipShowed) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.dlna_notice))
                            .setMessage(getString(R.string.dlna_notice_content))
                            .setPositiveButton(getString(R.string.web_add_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    sharedData.getDefault(mContext).saveBoolean("DLNA_DOWNLOAD_NOTICE", true);
                                    doDownload();
                                }
                            })
                            .show();
                } else {
                    doDownload();
                }
                break;
            case R.id.iv_play:
                // Toggles based on the last polled state. The icon changes only after the next
                // poll reports the new state.
                playpause(!isPlay);
                break;
            case R.id.iv_previous:
                playprevious();
                break;
            case R.id.iv_next:
                playnext();
                break;
        }
    }


    private void doDownload() {
        // On API 23 and up without storage permission, this only requests it with code 101. The
        // download starts on a later tap once permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {
            DownloadManager mDownloadMgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(curURL);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(curFilename);//标题
            // Saves the file under its derived name in the public Downloads folder, with the
            // renderer's friendly name in the description.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, curFilename);//设置保存地址
            request.setDescription(getString(R.string.dlna_from) + " " + ldevice.getFriendlyName());//描述
            mDownloadMgr.enqueue(request);//开始下载
        }
    }

    /**
     * Example: 3725 gives 1 h, 2 min, 5 s, shown as "01:02:05". Hours are not wrapped, so 100
     * hours or more prints three digits.
     */
    private String stringForTime(int totalSeconds) {
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Example: "00:02:30" gives 150. Null or text that Time.valueOf rejects as not hh:mm:ss gives
     * 0, and callers treat 0 as an unknown time.
     */
    private int intForTime(String stime) {
        int itime = 0;
        if (stime == null)
            return itime;
        try {
            Time t = Time.valueOf(stime);
            int ihour = t.getHours();
            int imin = t.getMinutes();
            int isec = t.getSeconds();
            itime = ihour * 3600 + imin * 60 + isec;
        } catch (IllegalArgumentException e) {

        }
        return itime;
    }

    public void playnext() {
        // Does nothing at the last entry. An empty list also returns here, because size minus one
        // is -1.
        if (curPosition >= playNodes.size() - 1) return;

        // The position advances before the entry is checked. A non-item or URL-less entry still
        // becomes current without playing.
        curPosition++;
        freshResInfo();
        if (!playNodes.get(curPosition).isItemNode())
            return;
        ItemNode itemNode = (ItemNode) playNodes.get(curPosition);
        ResourceNode resNode = itemNode.getFirstResource();
        if (resNode == null)
            return;
        String url = resNode.getURL();
        if (url == null || url.length() <= 0)
            return;
        play(ldevice, url);
    }

    public void playprevious() {
        // Does nothing at the first entry.
        if (curPosition == 0) return;

        // As in playnext, the position and screen change even when the new entry turns out not to
        // be playable.
        curPosition--;
        freshResInfo();
        if (!playNodes.get(curPosition).isItemNode())
            return;
        ItemNode itemNode = (ItemNode) playNodes.get(curPosition);
        ResourceNode resNode = itemNode.getFirstResource();
        if (resNode == null)
            return;
        String url = resNode.getURL();
        if (url == null || url.length() <= 0)
            return;
        play(ldevice, url);
    }

    /**
     * Stops the renderer first if it was last seen playing, sets the new URI, and sends play only
     * when msi_seturi reports success.
     */
    public void play(final Device ldev, final String lsource) {
        final MediaController mc = mController;
        class playThread extends Thread {
            @Override
            public void run() {
                try {
                    // isPlay starts true, so the first play from onCreate also sends a stop.
                    if (isPlay) {
                        mc.stop(ldev);
                    }
                    if (mc.msi_seturi(ldev, lsource)) {
                        mc.play(ldev);
                    }
                } catch (Exception e) {

                }

            }
        }
        new playThread().start();
    }

    private Activity mContext;
    /**
     * Last known play state, set by the polling thread and read by the handler, the play button
     * and play.
     */
    private boolean isPlay = true;

    /**
     * Sends play or pause on a background thread. The screen follows on the next poll.
     */
    public void playpause(final boolean bplay) {
        class playThread extends Thread {
            @Override
            public void run() {
                MediaController mediaController = mController;
                Device device = ldevice;
                try {
                    if (bplay) {
                        mediaController.play(device);
                    } else {
                        mediaController.pause(device);
                    }
                } catch (Exception e) {

                }
            }
        }
        new playThread().start();
    }
}
