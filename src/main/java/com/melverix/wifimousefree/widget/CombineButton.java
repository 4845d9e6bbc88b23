/*
 * Wraps a button with a delete overlay that appears on a long press. It also keeps a checked flag
 * that acts as a single choice among sibling CombineButtons in the same parent. A tap clears the
 * flag on every sibling, sets it on this button and reports the button text. The delete icon
 * reports the same text for removal, and the back icon leaves delete mode through cancelDelete.
 * The checked flag changes nothing on screen and can only be read by the caller.
 */
package com.melverix.wifimousefree.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melverix.wifimousefree.R;

/**
 * 带有删除按钮的Button
 */

public class CombineButton extends RelativeLayout {
    private View ll_delete;

    public interface CombineButtonClickListener {
        void onClickListener(String type);

        void onDeleteListener(String type);
    }

    private Button mFunctionBtn;
    private boolean isBtnChecked;

    private boolean isDeleteState;
    /**
     * Only android:text is requested, so index 0 of the styled attributes is that text.
     */
    private static final int[] mAttr = new int[]{
            android.R.attr.text
    };
    private static final int ATTR_ANDROID_TEXT = 0;
    private final String mContent;
    private CombineButtonClickListener mClickListener;

    public CombineButton(Context context) {
        this(context, null);
    }

    public CombineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot true, so the layout's root becomes a child of this view.
        View view = LayoutInflater.from(context).inflate(R.layout.combine_btn_layout, this, true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, mAttr);

        // Read before initView because the button text is applied there; it is null if the
        // attribute is absent.
        mContent = typedArray.getString(ATTR_ANDROID_TEXT);

        initView(view);

        typedArray.recycle();
    }

    private void initView(View view) {
        mFunctionBtn = view.findViewById(R.id.btn_function);
        ImageView deleteIv = view.findViewById(R.id.iv_function_delete);
        ImageView iv_back = view.findViewById(R.id.iv_function_back);
        ll_delete = view.findViewById(R.id.ll_delete);
        // A long press enters delete mode: the overlay shows and the button stays disabled until
        // cancelDelete enables it again.
        mFunctionBtn.setOnLongClickListener(v -> {
            ll_delete.setVisibility(View.VISIBLE);
            mFunctionBtn.setEnabled(false);
            isDeleteState = true;
            // Returning false leaves the long press unconsumed.
            return false;
        });
        mFunctionBtn.setText(mContent);
        mFunctionBtn.setOnClickListener(v -> {
            //先取消掉所有的button选中
            int childCount = ((ViewGroup) getParent()).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = ((ViewGroup) getParent()).getChildAt(i);
                if (childAt instanceof CombineButton) {
                    if (((CombineButton) childAt).isCombineBtnChecked()) {
                        ((CombineButton) childAt).setCombineBtnChecked(false);
                    }
                }
            }
            this.setCombineBtnChecked(true);
            if (mClickListener != null) {
                // Sends the current button text, which setBtnText may have replaced since the
                // attribute was read.
                mClickListener.onClickListener(mFunctionBtn.getText().toString());
            }
        });
        iv_back.setOnClickListener(v -> {
            cancelDelete();
        });
        deleteIv.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onDeleteListener(mFunctionBtn.getText().toString());
            }
        });
    }

    public void setCombineBtnClickListener(CombineButtonClickListener listener) {
        this.mClickListener = listener;
    }

    public void setBtnText(String text) {
        mFunctionBtn.setText(text);
    }

    public void setCombineBtnChecked(boolean checked) {
        isBtnChecked = checked;
    }

    public boolean isCombineBtnChecked() {
        return isBtnChecked;
    }

    public boolean isDeleteState() {
        return isDeleteState;
    }

    /**
     * Undoes everything the long press set: hides the overlay, clears the flag and enables the
     * button.
     */
    public void cancelDelete() {
        ll_delete.setVisibility(View.GONE);
        isDeleteState = false;
        mFunctionBtn.setEnabled(true);
    }
}
