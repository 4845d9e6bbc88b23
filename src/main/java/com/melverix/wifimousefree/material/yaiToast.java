/*
 * Shows msg in a short toast centered on screen, using the yai_toast layout as the toast's view,
 * with the text placed in its toast_content TextView.
 */
package com.melverix.wifimousefree.material;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melverix.wifimousefree.R;

public class yaiToast {
    public static void show(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.yai_toast, null);
        TextView textView = view.findViewById(R.id.toast_content);
        textView.setText(msg);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
