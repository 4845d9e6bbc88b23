/*
 * Shows the outcome of a lucky-wheel spin from resource ids set before the dialog is first shown.
 * onCreate reads those ids only once, when the dialog is created, so setter calls made after the
 * first show do not change what it displays. An id of 0 means "not set": the icon and message are
 * hidden, and the title keeps the layout's own text. The close button dismisses the dialog first
 * and then calls the close listener, if there is one.
 */
package com.melverix.wifimousefree.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverix.wifimousefree.R;

/**
 * The result of a spin on the lucky wheel: an icon, a title and a message, and a close button
 * that tells the listener.
 */
public class PrizeDialog extends Dialog {

    public interface OnCloseListener {
        void onClose();
    }

    private int iconRes, titleRes, messageRes;
    private OnCloseListener mOnCloseListener;

    public PrizeDialog(Context context) {
        super(context, R.style.dialog);
    }

    public void setIconRes(int res) {
        iconRes = res;
    }

    public void setTitleRes(int res) {
        titleRes = res;
    }

    public void setMessageRes(int res) {
        messageRes = res;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prize);
        ImageView icon = findViewById(R.id.iv_prize_icon);
        TextView title = findViewById(R.id.tv_prize_title);
        TextView message = findViewById(R.id.tv_prize_message);
        // A resource id of 0 is never valid, so the code uses it as the "unset" marker.
        if (iconRes != 0) icon.setImageResource(iconRes);
        else icon.setVisibility(View.GONE);
        if (titleRes != 0) title.setText(titleRes);
        if (messageRes != 0) message.setText(messageRes);
        else message.setVisibility(View.GONE);
        Button close = findViewById(R.id.bt_prize_close);
        close.setOnClickListener(v -> {
            dismiss();
            if (mOnCloseListener != null) mOnCloseListener.onClose();
        });
    }
}
