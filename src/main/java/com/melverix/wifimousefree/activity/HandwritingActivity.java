/*
 * Plain screen with the handwriting layout, a back button and a background taken from the stored
 * theme. Both the on-screen back button and the hardware Back key leave through exitActivity.
 */
package com.melverix.wifimousefree.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.sharedData;

public class HandwritingActivity extends AppCompatActivity {
    private Handler handler;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_handwriting);

        View bt_media_back = findViewById(R.id.bt_media_back);
        bt_media_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        // Applied only once in onCreate, so a theme changed while this screen is open does not
        // show until it is created again.
        setTheme();
    }
    /**
     * Shared exit path that finishes and plays the slide-right transition.
     */
    private void exitActivity() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    private void setTheme() {
        // Defaults to blue. red maps to the gold drawable and dark to plain black, and an unknown
        // name leaves the layout's background unchanged.
        String theme=sharedData.getDefault(this).getString("theme", "blue");
        View view=findViewById(R.id.ll_general);
        if (theme.equals("blue")) {
            view.setBackgroundResource(R.drawable.blue_bg);
        } else if (theme.equals("red")) {
            view.setBackgroundResource(R.drawable.gold_bg);
        } else if (theme.equals("dark")) {
            view.setBackgroundColor(Color.parseColor("#000000"));
        } else if (theme.equals("green")) {
            view.setBackgroundResource(R.drawable.green_bg);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back uses the same exit animation as the button and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
