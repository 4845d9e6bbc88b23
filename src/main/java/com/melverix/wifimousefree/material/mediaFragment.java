/*
 * Turns the phone into a media remote for whichever app is in the foreground on the connected
 * computer. Every control first checks that the media feature is unlocked, and offers the purchase
 * dialog if it is not. It then sends key presses or text commands through a sender, choosing them
 * by the detected app type in iapptype and by the computer's system type. While the fragment is
 * resumed, a background readCurrentWindow thread asks the computer to report its foreground app
 * and reads the replies. It maps each new app name to a type in setAppType and posts message 1 to
 * the handler. The handler then updates the app icon, the web-player spinner and the seek buttons
 * on the main thread.
 */
package com.melverix.wifimousefree.material;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.ScreenUtil;
import com.melverix.wifimousefree.util.SharedViewModel;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sender;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.widget.purchaseDialog;

import java.io.InputStream;
import java.io.OutputStream;

public class mediaFragment extends Fragment {

    SharedViewModel viewModel;
    private purchaseDialog playerDialog;

    private AppCompatSpinner mSpinner;
    private ImageView bt_media_back;
    private ImageView bt_media_forward;
    private ImageView iv_app;


    private int isystem;
    private sender senderImp;

    /**
     * Static, so every instance of this fragment shares one value and it outlives the fragment's
     * recreation. setAppType sets it to -1 when the reported app is not recognised, and the
     * spinner listener can overwrite it.
     */
    private static int iapptype;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so it already exists when any view listener calls processFeature.
        playerDialog = new purchaseDialog(getActivity());
        playerDialog.setCover(R.mipmap.purchase_media);
        // The lambda reads viewModel when OK is tapped, not when it is built, so the null field at
        // this point does no harm: onViewCreated assigns it before any control can open the
        // dialog.
        playerDialog.setOkClickListener(()-> viewModel.sendMessage("mediacontroller") );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gate for every control. It returns true if either the media-controller feature or the paid
     * version is present; otherwise it shows the purchase dialog and returns false, so the caller
     * sends nothing.
     */
    private boolean processFeature() {
        freePaid ifree = new freePaid(getActivity());
        if(!ifree.isMediaController() && !ifree.isPaidVersion() )
        {
            playerDialog.show();
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_media, container, false);

        return view;
    }
    private Handler handler;

    /**
     * The most recent reader thread; onPause asks it to stop and onResume hands it to the next
     * reader as the one to wait for.
     */
    private readCurrentWindow mCurrentThread;
    @Override
    public void onPause() {
        super.onPause();
        if(mCurrentThread != null)
        {
            // Only raises a flag: the thread sees it on its next pass, after at most one 100 ms
            // sleep or one read, and then sends its stop-reporting line.
            mCurrentThread.setStop();
        }
    }

    @Override
    public void onResume() {
        // Every resume starts a new reader on the application's shared socket; it waits for the
        // previous one to end first. Any failure, including having no socket, is swallowed, so the
        // screen still works without app detection.
        final rmapplication app = (rmapplication) requireActivity().getApplication();
        try {
            // Joining the old reader makes its "dontreportCurrentApp" reach the shared stream
            // before the new "reportCurrentApp", so the computer is not left with reporting
            // switched off. The field is set before start(), so the new thread sees it.
            readCurrentWindow previous = mCurrentThread;
            mCurrentThread = new readCurrentWindow(app.getSocket().getInputStream() , app.getSocket().getOutputStream());
            mCurrentThread.previous = previous;
            mCurrentThread.start();
        }
        catch (Exception e){}
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Scoped to the activity, so the message sent from the purchase dialog reaches the same
        // view model other fragments of this activity obtain.
        viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
        final rmapplication app = (rmapplication) requireActivity().getApplication();
        this.isystem = app.getComputerSystem();

        // The sender is built with the computer's system type; isystem keeps the same value for
        // the branches in doMax, doPlayPause, doPrevious and doNext.
        this.senderImp = new sender(getActivity() , app.getComputerSystem() );

        // Built on the main thread without an explicit looper, so its callback runs on the main
        // thread. The reader thread relies on this to get view updates done; what 1 is the only
        // message acted on.
        handler = new Handler(msg -> {
            if(msg.what == 1)
            {
                process_player_come();
            }
            return false;
        });


        // Mute does not vibrate, unlike the other controls, and it sends the same text command for
        // every app type.
        view.findViewById(R.id.bt_mute).setOnClickListener(v -> {

            if(processFeature())
            {
                senderImp.send_string_message("MUTE");
            }
        });

        // Read before the spinner listener is attached; if nothing is saved, YouTube web is the
        // default.
        int webplayer = sharedData.getDefault(getActivity()).getInt("webplayer" , Constants.MEDIA_TYPE_YOUTUBE_WEB);

        bt_media_back = view.findViewById(R.id.bt_media_back);
        bt_media_forward = view.findViewById(R.id.bt_media_forward);
        // These always send a bare left or right arrow, whatever the app type; process_player_come
        // shows them only while a web player type is active.
        bt_media_back.setOnClickListener(v -> { vibrate(); if(processFeature()) { senderImp.send_key_down("LF"); senderImp.send_key_up("LF"); } });
        bt_media_forward.setOnClickListener(v -> { vibrate(); if(processFeature()){ senderImp.send_key_down("RT"); senderImp.send_key_up("RT"); } });


        mSpinner = view.findViewById(R.id.spinner_webplayer);
        // The listener is set before the saved selection is restored below, so restoring can run
        // it and rewrite the preference. Once the computer has reported an app, the type is worked
        // out again from that app, so the choice only applies to a browser. Positions other than 0
        // and 1 keep the current iapptype but still save it.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position == 0) { iapptype = Constants.MEDIA_TYPE_YOUTUBE_WEB; }
                else if(position == 1) { iapptype = Constants.MEDIA_TYPE_NETFLIX_WEB; }
                sharedData.getDefault(getActivity()).saveInt("webplayer", iapptype);
                if(!remoteCurrentApp.isEmpty()) setAppType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });


        // A saved value matching neither web constant makes no selection here, so the spinner
        // stays where the layout put it.
        if(webplayer == Constants.MEDIA_TYPE_YOUTUBE_WEB) mSpinner.setSelection(0, true);
        else if(webplayer == Constants.MEDIA_TYPE_NETFLIX_WEB) mSpinner.setSelection(1, true);


        iv_app = view.findViewById(R.id.iv_app);

        LinearLayout ll_directions = view.findViewById(R.id.ll_directions);

        // Only dark theme changes anything: the control area is dimmed to 60 % opacity. Light
        // theme and any other mode value leave it as is.
        final int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        switch (nightMode)
        {
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active, we're using the light theme

                break;
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                ll_directions.setAlpha(0.6f);

                break;
        }



        // Four segments are added in the order volume down, rewind, volume up, forward. Each one
        // puts its icon in the slot of its icon array equal to that order, 0 to 3.
        computerMediaRoundMenuView roundmenuview = new computerMediaRoundMenuView(getActivity());

        computerMediaRoundMenuView.RoundMenu dec = new computerMediaRoundMenuView.RoundMenu();
        dec.selectSolidColor = Color.parseColor("#e7e8fd");
        dec.strokeColor = Color.parseColor("#e7e8fd");
        dec.icon[0] = BitmapFactory.decodeResource(requireActivity().getResources(), R.mipmap.dec_black_24);
        dec.onClickListener = v -> { vibrate(); if(processFeature()) doVolumeDec(); };
        roundmenuview.addRoundMenu( dec );

        computerMediaRoundMenuView.RoundMenu rewind = new computerMediaRoundMenuView.RoundMenu();
        rewind.selectSolidColor = Color.parseColor("#e7e8fd");
        rewind.strokeColor = Color.parseColor("#e7e8fd");
        rewind.icon[1] = BitmapFactory.decodeResource(requireActivity().getResources(), R.mipmap.rewind_black_24);
        rewind.onClickListener = v -> { vibrate(); if(processFeature()) doPrevious(); };
        roundmenuview.addRoundMenu( rewind );

        computerMediaRoundMenuView.RoundMenu add = new computerMediaRoundMenuView.RoundMenu();
        add.selectSolidColor = Color.parseColor("#e7e8fd");
        add.strokeColor = Color.parseColor("#e7e8fd");
        add.icon[2] = BitmapFactory.decodeResource(requireActivity().getResources(), R.mipmap.add_black_24);
        add.onClickListener = v -> { vibrate(); if(processFeature()) doVolumeAdd(); };
        roundmenuview.addRoundMenu( add );

        computerMediaRoundMenuView.RoundMenu forward = new computerMediaRoundMenuView.RoundMenu();
        forward.selectSolidColor = Color.parseColor("#e7e8fd");
        forward.strokeColor = Color.parseColor("#e7e8fd");
        forward.icon[3] = BitmapFactory.decodeResource(requireActivity().getResources(), R.mipmap.forward_black_24);
        forward.onClickListener = v -> { vibrate(); if(processFeature()) doNext(); };
        roundmenuview.addRoundMenu( forward );

        // The centre button runs play/pause with the same vibrate-then-check pattern as the
        // segments.
        roundmenuview.setCoreMenu( Color.parseColor("#e2e2e2"), Color.parseColor("#e7e8fd"  ), Color.parseColor("#e7e8fd"), 1 , 0.58,  BitmapFactory.decodeResource(getResources(), R.mipmap.player_core)
                ,  v -> {vibrate(); if(processFeature()) doPlayPause();} );

        // Width and height are the same value, so the round menu is laid out in a square.
        int size = ScreenUtil.getDP(requireActivity(), 180);
        LinearLayout.LayoutParams roundparam = new LinearLayout.LayoutParams(size, size);
        roundmenuview.setLayoutParams( roundparam );

        ll_directions.addView(roundmenuview);



        // Close goes through send_window_close whatever app type is detected.
        view.findViewById(R.id.bt_close).setOnClickListener(v -> {
            vibrate();
            if(processFeature())
                senderImp.send_window_close();
        });


        view.findViewById(R.id.bt_fullscreen).setOnClickListener(v -> {
            vibrate();
            if(processFeature())
                doMax();
        });

    }
    /**
     * A 30 ms one-shot pulse at amplitude 100, on the platform's 1 to 255 scale. It is skipped
     * when the "vibrate" preference is false (default true) or when there is no vibrator service.
     */
    private void vibrate()
    {
        Vibrator v = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
        boolean isVibrate = sharedData.getDefault(getActivity()).getBoolean("vibrate" , true);
        if(!isVibrate || v == null) return;
        v.vibrate(VibrationEffect.createOneShot(30, 100));
    }

    /**
     * Moves the spinner to match iapptype. setSelection can run the spinner listener, which saves
     * the preference and may call setAppType again. Any other type leaves the spinner unchanged.
     */
    private void doWebPlayer()
    {
        Log.i("doWebPlayer" , iapptype +"");
        if(iapptype == Constants.MEDIA_TYPE_NETFLIX_WEB) { mSpinner.setSelection(1,true); }
        else if(iapptype == Constants.MEDIA_TYPE_YOUTUBE_WEB) { mSpinner.setSelection(0,true); }
    }
    /**
     * Runs on the main thread after each setAppType. -1 hides the icon. The two web types show the
     * spinner and the seek buttons, and every other type hides them. The icon is shown only for
     * types listed below. YouTube web, Netflix web and Spotify have no entry, so the final else
     * hides the icon for them. MPlayerX, PotPlayer and Windows Media Player share one icon.
     */
    private void process_player_come()
    {
        //set icon
        if(iapptype == -1) iv_app.setVisibility(View.INVISIBLE);
        else iv_app.setVisibility(View.VISIBLE);


        if(iapptype == Constants.MEDIA_TYPE_YOUTUBE_WEB ||
                iapptype == Constants.MEDIA_TYPE_NETFLIX_WEB)
        {
            // The spinner and both seek buttons are shown together, so checking the spinner alone
            // tells whether all three are already visible.
            if(mSpinner.getVisibility() != View.VISIBLE) {
                mSpinner.setVisibility(View.VISIBLE);
                bt_media_back.setVisibility(View.VISIBLE);
                bt_media_forward.setVisibility(View.VISIBLE);
            }
            doWebPlayer();
        }
        else
        {
            mSpinner.setVisibility(View.INVISIBLE);
            bt_media_back.setVisibility(View.INVISIBLE);
            bt_media_forward.setVisibility(View.INVISIBLE);
        }


        if(iapptype == Constants.MEDIA_TYPE_ITUNES) iv_app.setBackgroundResource(R.mipmap.itunes);
        else if(iapptype == Constants.MEDIA_TYPE_KEYNOTE) iv_app.setBackgroundResource(R.mipmap.keynote);
        else if(iapptype == Constants.MEDIA_TYPE_MPLAYERX) iv_app.setBackgroundResource(R.mipmap.windowsmp);
        else if(iapptype == Constants.MEDIA_TYPE_POTPLAYER) iv_app.setBackgroundResource(R.mipmap.windowsmp);
        else if(iapptype == Constants.MEDIA_TYPE_POWERPOINT) iv_app.setBackgroundResource(R.mipmap.ppt);
        else if(iapptype == Constants.MEDIA_TYPE_QUICKTIME) iv_app.setBackgroundResource(R.mipmap.quicktime);
        else if(iapptype == Constants.MEDIA_TYPE_VLC) iv_app.setBackgroundResource(R.mipmap.vlc);
        else if(iapptype == Constants.MEDIA_TYPE_WINDOWSMEDIAPLAYER) iv_app.setBackgroundResource(R.mipmap.windowsmp);
        else if(iapptype == Constants.MEDIA_TYPE_AQIYI) iv_app.setBackgroundResource(R.mipmap.iqiyi);
        else if(iapptype == Constants.MEDIA_TYPE_QQVIDEO) iv_app.setBackgroundResource(R.mipmap.qqlive);
        else if(iapptype == Constants.MEDIA_TYPE_KLITE) iv_app.setBackgroundResource(R.mipmap.klite);
        else iv_app.setVisibility(View.INVISIBLE);

    }
    /**
     * The order of the checks decides the command. Netflix, QQ video and iQiyi are handled per
     * system before the Mac test. On a Mac, every other type sends "player max <type>", so the
     * YouTube and PotPlayer branches are reached only on other systems. Example: YouTube on
     * Windows sends the f key, while YouTube on a Mac sends "player max" followed by the YouTube
     * constant. iQiyi on a system that is neither Windows nor Mac sends nothing.
     */
    private void doMax()
    {
        if(iapptype == Constants.MEDIA_TYPE_NETFLIX_WEB)
        {
            senderImp.send_key_down("f");
            senderImp.send_key_up("f");
        }
        else if(iapptype == Constants.MEDIA_TYPE_QQVIDEO)
        {
            if(isystem == Constants.SERVER_TYPE_WINDOWS)
            {
                senderImp.send_key_down("RTN");
                senderImp.send_key_up("RTN");
            }
            else
            {
                // Modifier keys go down first and up last, so the computer sees them held together
                // as a chord; the same pattern is used for every combination in this class.
                senderImp.send_key_down("ALT");
                senderImp.send_key_down("f");
                senderImp.send_key_up("f");
                senderImp.send_key_up("ALT");
            }
        }
        else if(iapptype == Constants.MEDIA_TYPE_AQIYI)
        {
            if(isystem == Constants.SERVER_TYPE_WINDOWS) {
                senderImp.send_key_down("ALT");
                senderImp.send_key_down("RTN");
                senderImp.send_key_up("RTN");
                senderImp.send_key_up("ALT");
            }
            else if(isystem == Constants.SERVER_TYPE_MAC)
            {
                senderImp.send_key_down("CTRL");
                senderImp.send_key_down("WIN");
                senderImp.send_key_down("f");
                senderImp.send_key_up("f");
                senderImp.send_key_up("WIN");
                senderImp.send_key_up("CTRL");
            }
        }
        else if(isystem == Constants.SERVER_TYPE_MAC)
        {
            // The numeric type is appended as is, so an unrecognised app sends "player max -1".
            senderImp.send_string_message("player max "+iapptype);
        }
        else if(iapptype == Constants.MEDIA_TYPE_YOUTUBE_WEB)
        {
            senderImp.send_key_down("f");
            senderImp.send_key_up("f");
        }
        else if(iapptype == Constants.MEDIA_TYPE_POTPLAYER){
            senderImp.send_key_down("RTN");
            senderImp.send_key_up("RTN");
        }
        else
            senderImp.send_string_message("window maximize");
    }

    /**
     * Tracks whether this fragment last started a slideshow: false means the next press starts it,
     * true means it stops. It is per instance and is not reset when the detected app changes.
     */
    private boolean isPPT = false;
    /**
     * Netflix, iQiyi and QQ video use the space bar on any system. On a Mac, iTunes also uses
     * space, and other types send "player play <type>". On other systems, YouTube gets k,
     * PotPlayer gets space, and the rest send "media play".
     */
    private void doPlayPause()
    {
        if(iapptype == Constants.MEDIA_TYPE_POWERPOINT)
        {
            // PowerPoint hands the toggled state to send_ppt_play. Keynote below sends text
            // commands instead.
            senderImp.send_ppt_play(!isPPT);
            isPPT = !isPPT;
        }
        else if(iapptype == Constants.MEDIA_TYPE_KEYNOTE)
        {
            if(!isPPT) senderImp.send_string_message("wppt play 0"); //0 mean keynote
            else senderImp.send_string_message("wppt stop 0"); //0 mean keynote

            isPPT = !isPPT;
        }
		else if(iapptype == Constants.MEDIA_TYPE_NETFLIX_WEB)
        {
            senderImp.send_key_down("SPC");
            senderImp.send_key_up("SPC");
        }
		else if(iapptype == Constants.MEDIA_TYPE_AQIYI)
        {
            senderImp.send_key_down("SPC");
            senderImp.send_key_up("SPC");
        }
		else if(iapptype == Constants.MEDIA_TYPE_QQVIDEO)
        {
            senderImp.send_key_down("SPC");
            senderImp.send_key_up("SPC");
        }
        else if(isystem == Constants.SERVER_TYPE_MAC)
        {
            if(iapptype == Constants.MEDIA_TYPE_ITUNES)
            {
                senderImp.send_key_down("SPC");
                senderImp.send_key_up("SPC");
            }
            else
                senderImp.send_string_message("player play "+iapptype);
        }
        else if(iapptype == Constants.MEDIA_TYPE_YOUTUBE_WEB)
        {
            senderImp.send_key_down("k");
            senderImp.send_key_up("k");
        }
        else if(iapptype == Constants.MEDIA_TYPE_POTPLAYER){
            senderImp.send_key_down("SPC");
            senderImp.send_key_up("SPC");
        }
        else
            senderImp.send_string_message("media play");
    }
    /**
     * Presentations on a Mac send "wppt prev" with 1 for PowerPoint and 0 for Keynote. On other
     * systems they call send_ppt_page(true), where doNext passes false. Netflix uses shift plus
     * left arrow on every system. After the Mac fallback, YouTube gets shift plus p, PotPlayer
     * gets page up, VLC gets p, and anything else sends "media prev".
     */
    private void doPrevious()
    {
        if(iapptype == Constants.MEDIA_TYPE_POWERPOINT)
        {
            if(isystem == Constants.SERVER_TYPE_MAC) senderImp.send_string_message("wppt prev 1");
            else senderImp.send_ppt_page(true);
        }
        else if(iapptype == Constants.MEDIA_TYPE_KEYNOTE)
        {
            if(isystem == Constants.SERVER_TYPE_MAC) senderImp.send_string_message("wppt prev 0");
            else senderImp.send_ppt_page(true);
        }
        else if(iapptype == Constants.MEDIA_TYPE_AQIYI)
        {
            // iQiyi goes through the single send_key call rather than the separate down/up pair
            // used in doNext.
            senderImp.send_key("LF");
        }
        else if(iapptype == Constants.MEDIA_TYPE_QQVIDEO)
        {
            if(isystem == Constants.SERVER_TYPE_WINDOWS)
            {
                senderImp.send_key_down("LF");
                senderImp.send_key_up("LF");
            }
            else
            {
                senderImp.send_key_down("CTRL");
                senderImp.send_key_down("LF");
                senderImp.send_key_up("LF");
                senderImp.send_key_up("CTRL");
            }
        }
        else if(iapptype == Constants.MEDIA_TYPE_NETFLIX_WEB)
        {
            senderImp.send_key_down("SHIFT");
            senderImp.send_key_down("LF");
            senderImp.send_key_up("LF");
            senderImp.send_key_up("SHIFT");
        }
        else if(isystem == Constants.SERVER_TYPE_MAC)
        {
            if(iapptype == Constants.MEDIA_TYPE_ITUNES)
            {
                senderImp.send_key_down("LF");
                senderImp.send_key_up("LF");
            }
            else
                senderImp.send_string_message("player prev "+iapptype);
        }
        else if(iapptype == Constants.MEDIA_TYPE_YOUTUBE_WEB)
        {
            senderImp.send_key_down("SHIFT");
            senderImp.send_key_down("p");
            senderImp.send_key_up("p");
            senderImp.send_key_up("SHIFT");
        }
        else if(iapptype == Constants.MEDIA_TYPE_POTPLAYER)
        {
            senderImp.send_key_down("PGUP");
            senderImp.send_key_up("PGUP");
        }
        else if(iapptype == Constants.MEDIA_TYPE_VLC)
        {
            senderImp.send_key_down("p");
            senderImp.send_key_up("p");
        }
        else
            senderImp.send_string_message("media prev");
    }
    /**
     * Mirrors doPrevious with next-direction keys: right arrow, shift plus n, page down and n, and
     * "next" in the text commands.
     */
    private void doNext()
    {
        if(iapptype == Constants.MEDIA_TYPE_POWERPOINT)
        {
            if(isystem == Constants.SERVER_TYPE_MAC) senderImp.send_string_message("wppt next 1");
            else senderImp.send_ppt_page(false);
        }
        else if(iapptype == Constants.MEDIA_TYPE_KEYNOTE)
        {
            if(isystem == Constants.SERVER_TYPE_MAC) senderImp.send_string_message("wppt next 0");
            else senderImp.send_ppt_page(false);
        }
		else if(iapptype == Constants.MEDIA_TYPE_AQIYI)
        {
            senderImp.send_key_down("RT");
            senderImp.send_key_up("RT");
        }
		else if(iapptype == Constants.MEDIA_TYPE_QQVIDEO)
        {
            if(isystem == Constants.SERVER_TYPE_WINDOWS)
            {
                senderImp.send_key_down("RT");
                senderImp.send_key_up("RT");
            }
            else
            {
                senderImp.send_key_down("CTRL");
                senderImp.send_key_down("RT");
                senderImp.send_key_up("RT");
                senderImp.send_key_up("CTRL");
            }
        }
        else if(iapptype == Constants.MEDIA_TYPE_NETFLIX_WEB)
        {
            senderImp.send_key_down("SHIFT");
            senderImp.send_key_down("RT");
            senderImp.send_key_up("RT");
            senderImp.send_key_up("SHIFT");
        }
        else if(isystem == Constants.SERVER_TYPE_MAC)
        {
            if(iapptype == Constants.MEDIA_TYPE_ITUNES)
            {
                senderImp.send_key_down("RT");
                senderImp.send_key_up("RT");
            }
            else
                senderImp.send_string_message("player next "+iapptype);
        }
        else if(iapptype == Constants.MEDIA_TYPE_YOUTUBE_WEB)
        {
            senderImp.send_key_down("SHIFT");
            senderImp.send_key_down("n");
            senderImp.send_key_up("n");
            senderImp.send_key_up("SHIFT");
        } else if(iapptype == Constants.MEDIA_TYPE_POTPLAYER)
        {
            senderImp.send_key_down("PGDN");
            senderImp.send_key_up("PGDN");
        }
        else if(iapptype == Constants.MEDIA_TYPE_VLC)
        {
            senderImp.send_key_down("n");
            senderImp.send_key_up("n");
        }
        else
            senderImp.send_string_message("media next");
    }
    /**
     * Volume goes out as a plain text command and does not depend on the app type or system.
     */
    private void doVolumeAdd()
    {
        senderImp.send_string_message("VOLUMEUP");
    }
    private void doVolumeDec()
    {
        senderImp.send_string_message("VOLUMEDN");
    }


    /*
    * Reads the app currently in the foreground as reported by the computer.
    *
    * */
    private String remoteCurrentApp = "";
    public class readCurrentWindow extends Thread
    {
        private final OutputStream out;
        private final InputStream ins;
        /**
         * Volatile so the flag set from onPause on the main thread is seen by the polling loop.
         */
        private volatile boolean isStopCommand = false;
        private readCurrentWindow previous;

        /**
         * The streams belong to the application's shared socket; this thread writes to and reads
         * from them but never closes them.
         */
        private readCurrentWindow(InputStream in, OutputStream out)
        {
            this.ins = in;
            this.out = out;
        }
        private void setStop() { isStopCommand = true; }
        public void run()
        {
            try {
                // A failure while joining or writing is swallowed, and the thread still enters the
                // polling loop.
                if(previous != null) previous.join();
                previous = null;
                out.write("reportCurrentApp\n".getBytes());
                out.flush();
            }
            catch (Exception e){ }
            do
            {
                if(isStopCommand) break;
                // available() never blocks, so the loop checks the stop flag at least every 100
                // ms. Whatever bytes have arrived are read as one string, so a reply split over
                // two reads, or two replies in one read, are not separated.
                Thread.yield();
                try {
                    // Read from the InputStream
                    int iLen = ins.available();
                    if(iLen > 0)
                    {
                        final byte[] buf = new byte[iLen];
                        if(ins.read(buf, 0, iLen) > 0)
                        {
                            //analysis socket, print the buffer
                            String temp = new String(buf);
                            // Keeps the text after the first space and drops the last byte. For
                            // example, "id vlc.exe\n" yields "vlc.exe". With no space it keeps
                            // everything but the last byte. If the only space is the last byte,
                            // the start passes the end and substring throws, which the generic
                            // catch below turns into leaving the loop.
                            String res = temp.substring(temp.indexOf(" ")+1 , temp.length() - 1);
                            Log.i("appid",res);

                            // Checked again after the read, so a reader asked to stop does not
                            // change the app type.
                            if(isStopCommand) break;
                            // Only a change of app calls setAppType, so repeated reports of the
                            // same app do not redraw the screen.
                            if( !res.equals(remoteCurrentApp) )
                            {
                                remoteCurrentApp = res;
                                setAppType();
                            }
                        }
                    }
                    else
                    {
                        sleep(100);
                    }
                } catch (IllegalArgumentException | InterruptedException e) {
                    // keep polling
                }
                catch (Exception e){ break; }
            }
            while (true);
            try {
                // Runs after both a stop request and an error exit, asking the computer to stop
                // sending reports; a write failure is ignored.
                out.write("dontreportCurrentApp\n".getBytes());
                out.flush();
            }catch (Exception e){ }
        }
    };
    /**
     * Browsers take the web player the user chose in the spinner, YouTube web by default.
     */
    private void setWeb()
    {
        iapptype = sharedData.getDefault(getActivity()).getInt("webplayer" , Constants.MEDIA_TYPE_YOUTUBE_WEB);
    }
    /**
     * Called from the reader thread and from the spinner listener. It resets to -1, lets a browser
     * name take the saved web type, and then lets the second switch set known players. An unknown
     * name stays at -1, and browsers, absent from the second switch, keep the web type. Matching
     * is exact and case-sensitive: "chrome.exe" gives the saved web type, "vlc.exe" gives VLC, and
     * "Vlc.exe" gives -1.
     */
    private void setAppType()
    {
        iapptype = -1;
        switch (remoteCurrentApp)
        {
            case "com.apple.Safari":
            case "com.google.Chrome":
            case "iexplore.exe":
            case "microsoftedge.exe":
            case "chrome.exe":
                setWeb();
                break;
            default:
                break;
        }
        switch (remoteCurrentApp){
            case "com.apple.QuickTimePlayerX":
            case "quicktimeplayer.exe":
                iapptype = Constants.MEDIA_TYPE_QUICKTIME;
                break;
            case "qqlive.exe":
            case "com.tencent.tenvideo":
                iapptype = Constants.MEDIA_TYPE_QQVIDEO;
                break;
            case "qyplayer.exe":
            case "com.iqiyi.player":
                iapptype = Constants.MEDIA_TYPE_AQIYI;
                break;
            case "org.videolan.vlc":
            case "vlc.exe":
                iapptype = Constants.MEDIA_TYPE_VLC;
                break;
            case "wmplayer.exe":
                iapptype = Constants.MEDIA_TYPE_WINDOWSMEDIAPLAYER;
                break;
            case  "potplayermini.exe":
                iapptype = Constants.MEDIA_TYPE_POTPLAYER;
                break;
            case "mpc-hc64.exe":
                iapptype = Constants.MEDIA_TYPE_KLITE;
                break;
            case "org.niltsh.MPlayerX":
            case "smplayer.exe":
                iapptype = Constants.MEDIA_TYPE_MPLAYERX;
                break;
            case "com.apple.iTunes":
            case "itunes.exe":
            case "com.apple.Music":
                iapptype = Constants.MEDIA_TYPE_ITUNES;
                break;
            case "com.spotify.client":
            case "spotify.exe":
                iapptype = Constants.MEDIA_TYPE_SPOTIFY;
                break;
            case "com.apple.iWork.Keynote":
                iapptype = Constants.MEDIA_TYPE_KEYNOTE;
                break;
            case "com.microsoft.Powerpoint":
            case "powerpnt.exe":
                iapptype = Constants.MEDIA_TYPE_POWERPOINT;
                break;
        }

        // View changes are left to the handler on the main thread, because this method can run on
        // the reader thread.
        handler.sendEmptyMessage(1);
    }
}
