package com.melverix.wifimousefree.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.sharedData;

/**
 * The cloud IDs: what the remote over the relay is, and the computer accounts kept for it
 * (the ';'-joined "remotelist" that the remote tab writes).
 */
public class cloudID extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloudid);
        findViewById(R.id.bt_media_back).setOnClickListener(v -> exitActivity());
        String names = sharedData.getDefault(this).getString("remotelist", "");
        TextView ids = findViewById(R.id.tv_cloud_ids);
        ids.setText(names.isEmpty() ? getString(R.string.cloud_no_ids) : names.replace(";", "\n"));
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
