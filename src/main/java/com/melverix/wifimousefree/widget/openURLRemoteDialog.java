/*
 * Prompts for a single URL string and passes it to an optional callback when OK is pressed. The
 * layout is inflated in the constructor, so the input field exists as soon as the object is built.
 * onCreate installs that view and sizes the window to 300 by 170 dp. Cancel just closes the
 * dialog, while OK reports the text and then closes it.
 */
package com.melverix.wifimousefree.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.ScreenUtil;

public class openURLRemoteDialog extends Dialog {
    private final View mRootView;
    private final Context mContext;
    private EditText mContentEdt;
    private Button mCancelBtn;
    private Button mOkBtn;
    /**
     * Null by default, in which case OK only closes the dialog.
     */
    private OkClickListener mOkClickListener;

    public openURLRemoteDialog(Context context) {
        this(context, R.style.dialog);
    }

    public openURLRemoteDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        // With no root and attachToRoot false, the inflated tree stays detached until
        // setContentView adds it.
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_open_url, null, false);
        initView(mRootView);
    }

    private void initView(View rootView) {
        mContentEdt = rootView.findViewById(R.id.edt_dialog_input);
        mCancelBtn = rootView.findViewById(R.id.btn_dialog_cancel);
        mOkBtn = rootView.findViewById(R.id.btn_dialog_ok);
        mContentEdt.requestFocus();
    }

    private void setEdittextCursor() {
        int cursorColor = Color.parseColor("#304ffe");
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(cursorColor);
        drawable.setSize(1, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the tree inflated in the constructor, so the field bound in initView is the one
        // on screen.
        setContentView(mRootView);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) ScreenUtil.dpToPx(mContext, 300);
        lp.height = (int) ScreenUtil.dpToPx(mContext, 170);
        window.setAttributes(lp);

        mCancelBtn.setOnClickListener(v -> {
            dismiss();
        });

        mOkBtn.setOnClickListener(v -> {

            if (mOkClickListener != null) {
                // The text is passed as typed, with no trimming or check, so an empty field gives
                // an empty string.
                mOkClickListener.onClick(mContentEdt.getText().toString());
            }
            // Runs whether or not a listener is set, so OK always closes the dialog.
            dismiss();
        });
    }

    public interface OkClickListener {
        void onClick(String url);
    }

    public void setOkClickListener(OkClickListener listener) {
        this.mOkClickListener = listener;
    }

}
