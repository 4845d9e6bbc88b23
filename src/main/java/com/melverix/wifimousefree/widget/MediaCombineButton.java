/*
 * Frames a button with a check mark icon and a delete icon. A tap selects this button among its
 * sibling MediaCombineButtons and reports its text to the listener. A selection shows as the check
 * mark's visibility, and setCombineBtnChecked also clears every sibling before this one is set. A
 * tap on the delete icon reports the text for removal, while a long press on the icon hides it
 * through cancelDelete.
 */
package com.melverix.wifimousefree.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melverix.wifimousefree.R;

/**
 * 媒体列表里面的带有钩子按钮的Button
 */

public class MediaCombineButton extends FrameLayout {
    private Button mFunctionBtn;
    private ImageView mCheckedIv;
    private ImageView mDeleteIv;
    private boolean isBtnChecked;//是否被选中

    private boolean isDeleteState;//是否是删除状态
    /**
     * One attribute is requested, so android:text is at index 0.
     */
    private static final int[] mAttr = new int[]{
            android.R.attr.text
    };
    private static final int ATTR_ANDROID_TEXT = 0;
    private final String mContent;
    private CombineButtonClickListener mClickListener;

    public MediaCombineButton(Context context) {
        this(context, null);
    }

    public MediaCombineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated layout is added inside this FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.mediacombine_btn_layout, this, true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, mAttr);

        // Null when no android:text is given; the button then shows empty text once initView
        // applies it.
        mContent = typedArray.getString(ATTR_ANDROID_TEXT);

        initView(view);

        typedArray.recycle();
    }

    private void initView(View view) {
        mFunctionBtn = view.findViewById(R.id.btn_function);
        mCheckedIv = view.findViewById(R.id.iv_function_checked);
        mDeleteIv = view.findViewById(R.id.iv_function_delete);
        mFunctionBtn.setText(mContent);
        mFunctionBtn.setOnClickListener(v -> {
            //先取消掉所有的button选中
            int childCount = ((ViewGroup) getParent()).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = ((ViewGroup) getParent()).getChildAt(i);
                if (childAt instanceof MediaCombineButton) {
                    if (((MediaCombineButton) childAt).isCombineBtnChecked()) {
                        ((MediaCombineButton) childAt).setCombineBtnChecked(false);
                    }
                }
            }
            this.setCombineBtnChecked(true);
            if (mClickListener != null) {
                // Reports the current text, not necessarily the text read from the attributes.
                mClickListener.onClickListener(mFunctionBtn.getText().toString());
            }
        });
        mDeleteIv.setOnLongClickListener(v -> {
            cancelDelete();
            // Returning true consumes the long press, so the delete click below does not also fire
            // for it.
            return true;
        });
        mDeleteIv.setOnClickListener(v -> {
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
        // The flag and the check mark are set together, so isCombineBtnChecked matches what the
        // user sees.
        if (checked) {
            mCheckedIv.setVisibility(VISIBLE);
            isBtnChecked = true;
        } else {
            mCheckedIv.setVisibility(GONE);
            isBtnChecked = false;
        }
    }

    public boolean isCombineBtnChecked() {
        return isBtnChecked;
    }

    public boolean isDeleteState() {
        return isDeleteState;
    }

    /**
     * Hides the delete icon and enables the button; the check mark keeps its state.
     */
    public void cancelDelete() {
        mDeleteIv.setVisibility(GONE);
        isDeleteState = false;
        mFunctionBtn.setEnabled(true);
    }

    public interface CombineButtonClickListener {
        void onClickListener(String type);

        void onDeleteListener(String type);
    }
}
