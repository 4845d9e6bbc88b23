package com.melverix.wifimousefree.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.melverix.wifimousefree.R;

/**
 * The bonus page (from the settings' Facebook row and the lucky wheel): it asks to like the
 * Facebook page and opens it. It unlocks nothing.
 */
public class bonusActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);
        findViewById(R.id.bt_media_back).setOnClickListener(v -> exitActivity());
        findViewById(R.id.bt_facebook).setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/vendorpage")));
            } catch (Exception ignored) {
            }
        });
    }

    private void exitActivity() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
