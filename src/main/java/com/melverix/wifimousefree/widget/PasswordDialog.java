/*
 * Asks for a password, with a remember checkbox, and always reports the outcome through one
 * callback with a flag. The layout is inflated in the constructor, so the fields exist before the
 * dialog is shown, and onCreate only installs the layout and sizes the window. Cancel reports 0,
 * an empty password and false. OK reports 1 with the typed password and the checkbox state. Both
 * buttons dismiss the dialog before calling the listener.
 */
package com.melverix.wifimousefree.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.ScreenUtil;

public class PasswordDialog extends Dialog {

    private final Context mContext;
    private EditText mContentPassword;
    private Button mCancelBtn;
    private Button mOkBtn;

    private OkClickListener mOkClickListener;


    private final View mRootView;
    private CheckBox cb_remember;

    public PasswordDialog(Context context) {
        this(context, R.style.dialog);
    }

    public PasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        // With a null root, the attachToRoot argument has no effect, and the inflated view itself
        // is returned.
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_password, null, true);
        initView(mRootView);
    }

    private void initView(View rootView) {
        mContentPassword = rootView.findViewById(R.id.edt_dialog_input_password);
        mCancelBtn = rootView.findViewById(R.id.btn_dialog_cancel);
        mOkBtn = rootView.findViewById(R.id.btn_dialog_ok);
        cb_remember = rootView.findViewById(R.id.cb_remember);
        mContentPassword.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the view inflated in the constructor instead of a layout id, so the fields bound
        // earlier are the ones shown.
        setContentView(mRootView);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) ScreenUtil.dpToPx(mContext, 300);
        // The window is 300 by 265 dp.
        lp.height = (int) ScreenUtil.dpToPx(mContext, 265);
        window.setAttributes(lp);

        mCancelBtn.setOnClickListener(v -> {
            // Dismissal comes first, so the listener runs after the dialog has begun closing.
            dismiss();
            if (mOkClickListener != null) {
                mOkClickListener.onClick(0, "",false);
            }
        });

        mOkBtn.setOnClickListener(v -> {
            dismiss();
            if (mOkClickListener != null) {
                mOkClickListener.onClick(1, mContentPassword.getText().toString(), cb_remember.isChecked());
            }
        });
    }

    public interface OkClickListener {
        /**
         * ok is 1 for confirm and 0 for cancel; on cancel the password is always empty and
         * remember is false.
         */
        void onClick(int ok, String password,boolean remember);
    }

    public void setOkClickListener(OkClickListener listener) {
        this.mOkClickListener = listener;
    }
}
