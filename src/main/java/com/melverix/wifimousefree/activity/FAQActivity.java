/*
 * Loads the help page into a WebView. Both the on-screen back button and the hardware back key
 * leave through exitActivity, so every exit plays the same slide-right animation.
 */
package com.melverix.wifimousefree.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.melverix.wifimousefree.R;

/**
 * The frequently asked questions: the help page that the account tab also opens.
 */
public class FAQActivity extends AppCompatActivity {
    static final String FAQ_URL = "https://vendor.example/manager/help/faq.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        findViewById(R.id.bt_media_back).setOnClickListener(v -> exitActivity());
        WebView web = findViewById(R.id.wv_faq);
        web.loadUrl(FAQ_URL);
    }

    private void exitActivity() {
        finish();
        // Called after finish so the animation applies to this screen's closing.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here; otherwise the default handling would close the screen without the
        // animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
