/*
 * Runs a TV remote-control screen that sends fixed infrared patterns through the device's consumer
 * IR emitter. onCreate builds the layout and wires each button to a send method. It also builds a
 * round directional pad whose four segments and centre call the arrow and OK senders. Every send
 * method first plays a click through the shared SoundPool, gated by the isSound flag that onResume
 * reloads from preferences, then transmits one hard-coded pattern at 38400 Hz. Digit buttons share
 * this activity as their listener and are routed by onClick, while a toggle button swaps the
 * visible panel between the control keys and the number pad.
 */
package com.melverix.wifimousefree.material;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.ConsumerIrManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.melverix.wifimousefree.BaseActivity;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.ScreenUtil;
import com.melverix.wifimousefree.util.sharedData;

/**
 * Implements View.OnClickListener only for the ten digit keys; every other control gets its own
 * lambda in onCreate.
 */
public class tcl extends BaseActivity implements View.OnClickListener {
    /**
     * Obtained in onCreate, and every sender calls transmit on it, so no key can send before
     * onCreate has run.
     */
    private ConsumerIrManager irManager;

    /**
     * Toggle whose icon mirrors the visible panel: tv_number_select while the number pad shows,
     * tv_number while the control keys show.
     */
    private ImageButton bt_number;
    /**
     * Panels swapped by bt_number; each toggle leaves one of the two VISIBLE and the other GONE.
     */
    private View ll_controller;
    private View ll_number;
    /**
     * Created in onCreate and released in onDestroy; holds only the click sound.
     */
    private SoundPool mSoundPool;
    /**
     * Refreshed from the isSound preference on every onResume, defaulting to true when the
     * preference is unset.
     */
    private boolean isSound;
    /**
     * Handle returned by SoundPool.load and passed to play for each click.
     */
    private int soundID;
    /**
     * Set in onCreate, which runs before onResume and before any listener, so the preference read
     * and drawable lookups that use it always find it assigned.
     */
    private Context mContext;


    /**
     * Plays the click at full left and right volume with priority 1, no loop (0) and normal rate
     * (1). It does nothing when sounds are turned off or the pool is absent.
     */
    private void playSound() {
        if(isSound && mSoundPool!=null){
            mSoundPool.play(soundID, 1, 1, 1, 0, 1);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-read on each resume so a sound setting changed while this screen was in the
        // background applies as soon as the user returns.
        isSound = sharedData.getDefault(mContext).getBoolean("isSound", true);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Frees the pool's native resources when the screen is torn down.
        if(mSoundPool != null){
            mSoundPool.release();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_general);
        // Assigned before any listener or onResume can read it.
        mContext = this;
        ll_controller = findViewById(R.id.ll_controller);
        ll_number = findViewById(R.id.ll_number);


        // A pool capped at one stream, so at most one click plays at a time.
        mSoundPool = new SoundPool.Builder().setMaxStreams(1).build();
        // Loading is asynchronous; the returned ID is stored at once and used later by playSound.
        soundID = mSoundPool.load(this, R.raw.click, 1);

        // Closes this screen and returns to the previous one.
        findViewById(R.id.bt_back).setOnClickListener(v -> tcl.this.finish());
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.TCLTV);

        // These keys call their senders directly, so they never pass through onClick.
        findViewById(R.id.bt_chadd).setOnClickListener(v -> sendCHAddCode());
        findViewById(R.id.bt_chdec).setOnClickListener(v -> sendCHDecCode());
        findViewById(R.id.bt_voladd).setOnClickListener(v -> sendVOLAddCode());
        findViewById(R.id.bt_voldec).setOnClickListener(v -> sendVOLDecCode());
        findViewById(R.id.bt_mute).setOnClickListener(v -> sendMuteCode());
        findViewById(R.id.bt_shutdown).setOnClickListener(v -> sendShutdownCode());



        bt_number = findViewById(R.id.bt_number);
        // Only ll_controller's state decides the branch. Example: controls VISIBLE, tap, then
        // controls GONE, number pad VISIBLE and icon tv_number_select. A second tap restores
        // controls and the plain icon.
        bt_number.setOnClickListener(v -> {
            if (ll_controller.getVisibility() == View.GONE) {
                ll_controller.setVisibility(View.VISIBLE);
                ll_number.setVisibility(View.GONE);
                bt_number.setImageDrawable(AppCompatResources.getDrawable(mContext, R.mipmap.tv_number));
            } else {
                ll_controller.setVisibility(View.GONE);
                ll_number.setVisibility(View.VISIBLE);
                bt_number.setImageDrawable(AppCompatResources.getDrawable(mContext, R.mipmap.tv_number_select));
            }
        });

        // All ten digit keys share this activity as listener; onClick maps each id to its sender.
        findViewById(R.id.bt_0).setOnClickListener(this);
        findViewById(R.id.bt_1).setOnClickListener(this);
        findViewById(R.id.bt_2).setOnClickListener(this);
        findViewById(R.id.bt_3).setOnClickListener(this);
        findViewById(R.id.bt_4).setOnClickListener(this);
        findViewById(R.id.bt_5).setOnClickListener(this);
        findViewById(R.id.bt_6).setOnClickListener(this);
        findViewById(R.id.bt_7).setOnClickListener(this);
        findViewById(R.id.bt_8).setOnClickListener(this);
        findViewById(R.id.bt_9).setOnClickListener(this);


        // Kept for every sender; no sender checks it before calling transmit.
        irManager = (ConsumerIrManager) getSystemService(CONSUMER_IR_SERVICE);

        LinearLayout ll_directions = findViewById(R.id.ll_directions);
        // Masking keeps only the night-mode bits of uiMode, so other mode bits cannot affect the
        // comparison below.
        int nightModeFlags =
                getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            // Dims the directional pad in night mode; in day mode its alpha is left unchanged.
            ll_directions.setAlpha(0.6f);
        }

        // Built in code rather than in the layout and added to ll_directions at the end of
        // onCreate. Segments are added in the order down, left, up, right.
        RoundMenuView roundMenuView = new RoundMenuView(this);

        // Each segment uses the same fill and stroke colour. It places its bitmap at an icon index
        // equal to the number of segments added before it: down 0, left 1, up 2, right 3.
        RoundMenuView.RoundMenu downRoundMenu = new RoundMenuView.RoundMenu();
        downRoundMenu.selectSolidColor = Color.parseColor("#bcc3d8");
        downRoundMenu.strokeColor = Color.parseColor("#bcc3d8");
        downRoundMenu.icon[0] = BitmapFactory.decodeResource(getResources(), R.mipmap.tv_down);
        downRoundMenu.onClickListener = (view) -> sendDownCode();

        roundMenuView.addRoundMenu(downRoundMenu);

        RoundMenuView.RoundMenu leftRoundMenu = new RoundMenuView.RoundMenu();
        leftRoundMenu.selectSolidColor = Color.parseColor("#bcc3d8");
        leftRoundMenu.strokeColor = Color.parseColor("#bcc3d8");
        leftRoundMenu.icon[1] = BitmapFactory.decodeResource(getResources(), R.mipmap.tv_left);
        leftRoundMenu.onClickListener = (view) -> sendLeftCode();

        roundMenuView.addRoundMenu(leftRoundMenu);

        RoundMenuView.RoundMenu upRoundMenu = new RoundMenuView.RoundMenu();
        upRoundMenu.selectSolidColor = Color.parseColor("#bcc3d8");
        upRoundMenu.strokeColor = Color.parseColor("#bcc3d8");
        upRoundMenu.icon[2] = BitmapFactory.decodeResource(getResources(), R.mipmap.tv_up);
        upRoundMenu.onClickListener = (view) -> sendUpCode();

        roundMenuView.addRoundMenu(upRoundMenu);

        RoundMenuView.RoundMenu rightRoundMenu = new RoundMenuView.RoundMenu();
        rightRoundMenu.selectSolidColor = Color.parseColor("#bcc3d8");
        rightRoundMenu.strokeColor = Color.parseColor("#bcc3d8");
        rightRoundMenu.icon[3] = BitmapFactory.decodeResource(getResources(), R.mipmap.tv_right);
        rightRoundMenu.onClickListener = (view) -> sendRightCode();

        roundMenuView.addRoundMenu(rightRoundMenu);
        // Centre button: three colours, the numeric arguments 0 and 0.5, the core bitmap, and the
        // OK sender as its click handler.
        roundMenuView.setCoreMenu(Color.parseColor("#bcc3d8"), Color.parseColor("#e7e8fd"), Color.parseColor("#bcc3d8"), 0, 0.5, BitmapFactory.decodeResource(getResources(), R.mipmap.tv_gereral_core), (view) -> sendOKCode());

        // One value serves as both width and height, so the pad is laid out square.
        int size=ScreenUtil.getDP(this,188);

        ll_directions.addView(roundMenuView,new LinearLayout.LayoutParams(size,size));


    }


    /**
     * Each sender below plays the click, then transmits its own fixed array at a 38400 Hz carrier.
     * ConsumerIrManager reads the array as alternating on and off durations in microseconds,
     * starting with on.
     */
    private void sendShutdownCode(){
        playSound();
        // Transmit runs whether or not playSound made a sound, so muting never blocks the IR
        // signal.
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,844,844,2532,844,844,844,2532,844,844,844,
                        844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,2532,844,844,844,2532,844,844,844,2532,844,6000});
    }
    /**
     * Reached only from the bt_mute lambda.
     */
    private void sendMuteCode(){
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,2532,844,2532,844,2532,844,
                        2532,844,844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,844,844,844,844,844,844,844,844,844,844,6000});
    }
    /**
     * Reached from bt_voladd; bt_voldec uses the companion sender below.
     */
    private void sendVOLAddCode(){
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,844,844,2532,844,2532,844,2532,844,2532,
                        844,844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,2532,844,844,844,844,844,844,844,844,844,6000});
    }
    private void sendVOLDecCode(){
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,844,844,2532,844,2532,844,2532,844,844,
                        844,844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,2532,844,844,844,844,844,844,844,2532,844,6000});
    }
    /**
     * Reached from bt_chadd; bt_chdec uses the companion sender below.
     */
    private void sendCHAddCode(){
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,844,844,2532,844,2532,844,844,844,2532,844,
                        844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,2532,844,844,844,844,844,2532,844,844,844,6000});
    }
    private void sendCHDecCode(){
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,844,844,2532,844,2532,844,844,844,844,
                        844,844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,2532,844,844,844,844,844,2532,844,2532,844,6000});
    }

    /**
     * Bound to the left segment of the round pad, not to a layout button.
     */
    private void sendLeftCode(){
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,2532,844,844,844,2532,844,844,844,2532,844,2532,844,844,844,
                        844,844,844,844,844,844,844,844,2532,844,844,844,2532,844,844,844,2532,844,844,844,844,844,2532,844,6000});
    }

    /**
     * Bound to the right segment of the round pad.
     */
    private void sendRightCode(){
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,2532,844,844,844,2532,844,844,844,2532,844,2532,844,2532,844,
                        844,844,844,844,844,844,844,844,2532,844,844,844,2532,844,844,844,2532,844,844,844,844,844,844,844,6000});
    }

    /**
     * Bound to the centre of the round pad through setCoreMenu.
     */
    private void sendOKCode(){
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,2532,844,2532,844,2532,844,2532,844,844,844,2532,844,844,844,
                        844,844,844,844,844,844,844,844,844,844,844,844,844,844,844,844,844,844,2532,844,844,844,2532,844,2532,844,6000});
    }



    /**
     * Bound to the up segment; sendDownCode below serves the down segment.
     */
    private void sendUpCode(){
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,2532,844,844,844,2532,844,2532,844,844,844,844,844,2532,
                        844,844,844,844,844,844,844,844,844,2532,844,844,844,2532,844,844,844,844,844,2532,844,2532,844,844,844,6000});
    }
    private void sendDownCode(){
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,2532,844,844,844,2532,844,2532,844,844,844,844,844,844,
                        844,844,844,844,844,844,844,844,844,2532,844,844,844,2532,844,844,844,844,844,2532,844,2532,844,2532,844,6000});
    }


    /**
     * send0Code through send9Code are reached only through onClick, one per digit key.
     */
    private void send0Code() {
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,844,844,844,844,844,844,
                        844,844,844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,2532,844,2532,844,6000});

    }

    private void send1Code() {
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,844,844,844,844,844,844,2532,844,
                        844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,2532,844,844,844,6000});
    }

    private void send2Code() {
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,844,844,844,844,2532,844,844,
                        844,844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,844,844,2532,844,6000});
    }

    private void send3Code() {
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,844,844,844,844,2532,844,
                        2532,844,844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,844,844,844,844,6000});
    }

    private void send4Code() {
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,844,844,2532,844,844,844,844,
                        844,844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,844,844,2532,844,844,844,2532,844,2532,844,6000});
    }

    private void send5Code() {
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,844,844,2532,844,844,844,2532,
                        844,844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,844,844,2532,844,844,844,2532,844,844,844,6000});
    }

    private void send6Code() {
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,844,844,2532,844,2532,844,844,
                        844,844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,844,844,2532,844,844,844,844,844,2532,844,6000});
    }

    private void send7Code() {
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,844,844,2532,844,2532,844,2532,
                        844,844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,844,844,2532,844,844,844,844,844,844,844,6000});
    }

    private void send8Code() {
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,2532,844,844,844,844,844,844,
                        844,844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,844,844,844,844,2532,844,2532,844,2532,844,6000});
    }

    private void send9Code() {
        playSound();
        irManager.transmit(38400,
                new int[]{3376,3376,844,2532,844,2532,844,2532,844,2532,844,844,844,844,844,2532,844,2532,844,2532,844,844,844,844,844,2532,
                        844,844,844,844,844,844,844,844,844,2532,844,2532,844,844,844,844,844,844,844,2532,844,2532,844,844,844,6000});
    }

    /**
     * Compares the clicked id against the ten digit ids in turn. Any other id matches no branch
     * and sends nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_0) {
            send0Code();
        } else if (v.getId() == R.id.bt_1) {
            send1Code();
        } else if (v.getId() == R.id.bt_2) {
            send2Code();
        } else if (v.getId() == R.id.bt_3) {
            send3Code();
        } else if (v.getId() == R.id.bt_4) {
            send4Code();
        } else if (v.getId() == R.id.bt_5) {
            send5Code();
        } else if (v.getId() == R.id.bt_6) {
            send6Code();
        } else if (v.getId() == R.id.bt_7) {
            send7Code();
        } else if (v.getId() == R.id.bt_8) {
            send8Code();
        } else if (v.getId() == R.id.bt_9) {
            send9Code();
        }
    }
}
