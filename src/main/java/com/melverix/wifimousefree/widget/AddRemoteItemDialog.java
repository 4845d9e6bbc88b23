/*
 * Collects a name and a second value in a fixed-size dialog and lets a callback decide whether the
 * entry is accepted. OK closes the dialog only when the callback returns true, so the caller can
 * keep it open for the user to correct the input. Fields are bound in onCreate, so setName and
 * setPassword must be called after the dialog has been shown or created.
 */
package com.melverix.wifimousefree.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.ScreenUtil;

public class AddRemoteItemDialog extends Dialog {

    private final Context mContext;
    private EditText mContentEdt;
    private EditText mNameEdt;
    private Button mCancelBtn;
    private Button mOkBtn;

    private OkClickListener mOkClickListener;

    public AddRemoteItemDialog(Context context) {
        this(context, R.style.dialog);
    }

    public AddRemoteItemDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * mNameEdt is null until onCreate has run.
     */
    public void setName(String name) {
        mNameEdt.setText(name);
    }

    public void setPassword(String password) {
        // Fills the content field, which the callback receives as its second argument.
        mContentEdt.setText(password);
    }

    private void initView() {
        mContentEdt = findViewById(R.id.edt_dialog_input);
        mNameEdt = findViewById(R.id.edt_dialog_input_name);
        mCancelBtn = findViewById(R.id.btn_dialog_cancel);
        mOkBtn = findViewById(R.id.btn_dialog_ok);
        mContentEdt.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_addremote_item);
        initView();
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) ScreenUtil.dpToPx(mContext, 300);
        lp.height = (int) ScreenUtil.dpToPx(mContext, 220);
        window.setAttributes(lp);

        mCancelBtn.setOnClickListener(v -> {
            dismiss();
        });

        mOkBtn.setOnClickListener(v -> {

            // With no listener set, OK does nothing at all and the dialog stays open.
            if (mOkClickListener != null) {
                boolean status = mOkClickListener.onClick(mNameEdt.getText().toString(), mContentEdt.getText().toString());
                if (status) {
                    dismiss();
                }
            }
        });
    }

    public interface OkClickListener {
        /**
         * Return true to accept and close the dialog, or false to keep it on screen.
         */
        boolean onClick(String name, String content);
    }

    public void setOkClickListener(OkClickListener listener) {
        this.mOkClickListener = listener;
    }
}
