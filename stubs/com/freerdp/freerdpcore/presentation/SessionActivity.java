/*
 * Stand-in for the FreeRDP client's session screen (an RDP client that cannot be had here):
 * a plain screen that shows the connection reference it was asked to connect to.
 */
package com.freerdp.freerdpcore.presentation;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SessionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setPadding(32, 32, 32, 32);
        tv.setText("RDP session: " + getIntent().getStringExtra("conRef"));
        setContentView(tv);
    }
}
