/*
 * Shows a fixed-size dialog with a name field and a content field, and hands both strings to an
 * optional callback when OK is pressed. Views are looked up only in onCreate, which runs when the
 * dialog is first shown or created, so the fields exist only from then on. Cancel and OK both
 * dismiss the dialog, and only OK reports the text, doing so before it closes.
 */
package com.melverix.wifimousefree.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.ScreenUtil;

public class AddItemDialog extends Dialog {

    private final Context mContext;
    private EditText mContentEdt;
    private EditText mNameEdt;
    private Button mCancelBtn;
    private Button mOkBtn;

    /**
     * Optional; when null, OK simply closes the dialog without reporting anything.
     */
    private OkClickListener mOkClickListener;

    public AddItemDialog(Context context) {
        this(context, R.style.dialog);
    }

    public AddItemDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    private void initView() {
        mContentEdt = findViewById(R.id.edt_dialog_input);
        mNameEdt = findViewById(R.id.edt_dialog_input_name);
        mCancelBtn = findViewById(R.id.btn_dialog_cancel);
        mOkBtn = findViewById(R.id.btn_dialog_ok);
        // Focus goes to the content field, not the name field, so typing starts there.
        mContentEdt.requestFocus();
    }

    private void setEdittextCursor(){
        int cursorColor = Color.parseColor("#304ffe");
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(cursorColor);
        drawable.setSize(1, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_item);
        initView();
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sizes are given in dp and converted for the device, so the window is 300 by 220 dp at
        // any screen density.
        lp.width = (int) ScreenUtil.dpToPx(mContext, 300);
        lp.height = (int) ScreenUtil.dpToPx(mContext, 220);
        window.setAttributes(lp);

        mCancelBtn.setOnClickListener(v -> {
            dismiss();
        });

        mOkBtn.setOnClickListener(v -> {

            if (mOkClickListener != null) {
                // Name comes first, then content; an empty field gives an empty string.
                mOkClickListener.onClick(mNameEdt.getText().toString(), mContentEdt.getText().toString());
            }
            dismiss();
        });
    }

    public interface OkClickListener {
        void onClick(String name, String content);
    }

    public void setOkClickListener(OkClickListener listener) {
        this.mOkClickListener = listener;
    }
}
