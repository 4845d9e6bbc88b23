/*
 * Edit field that reports the soft keyboard's backspace and enter to a listener and shows Send as
 * the keyboard action. onCreateInputConnection wraps the keyboard's connection, so key events and
 * one-character deletions pass through MyInputConnectionWrapper, which calls the listener before
 * or instead of editing the text. With an activity set, Back pressed while the keyboard is up
 * closes that activity.
 */
package com.melverix.wifimousefree.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Objects;

public class TypeEditText extends AppCompatEditText {
    public interface OnSpecialKeyDetectListener {   // 特殊按键（退格、回车）的监听
        void onBackspacePressed();
        void onEnterPressed();
    }

    private OnSpecialKeyDetectListener keyListener;
    private Activity mActivity;

    public TypeEditText(Context context) {
        super(context);
    }

    public TypeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The screen that Back closes while the soft keyboard is up; without it, Back only hides the
     * keyboard.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of Back acts, and it is consumed so the keyboard never sees it; without
        // an activity the default handling runs.
        if (mActivity != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            mActivity.finish();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * 设置监听
     */
    public void setOnSpecialKeyDetectListener(OnSpecialKeyDetectListener listener) {
        this.keyListener = listener;
    }

    /**
     * 将自定义 InputConnectionWrapper 添加到 InputConnection
     *
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // A null connection from the superclass is returned as null, since there is nothing to
        // wrap.
        if (connection == null) {
            return null;
        }
        // This replaces whatever IME options the super call filled in, so the keyboard's action
        // button shows Send.
        outAttrs.imeOptions = EditorInfo.IME_ACTION_SEND;
        return new MyInputConnectionWrapper(connection, true);
    }

    /**
     * 自定义的 InputConnectionWrapper, 继承 InputConnectionWrapper,
     * 这样可以避免直接继承 InputConnection 而需要重写很多方法
     */
    private class MyInputConnectionWrapper extends InputConnectionWrapper {
        public MyInputConnectionWrapper(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        /**
         * 监听软键盘的删除键, 输入框为空时直接消费该事件
         */
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // A backspace key-down always notifies the listener. With an empty field it is
            // consumed with true and never reaches the editor; otherwise the editor deletes as
            // usual and its result is returned.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (event.getKeyCode() == KeyEvent.KEYCODE_DEL)) {
                if (keyListener != null) {
                    keyListener.onBackspacePressed();
                }
                return !(Objects.requireNonNull(getText()).length() > 0) || super
                        .sendKeyEvent(event);
            }
            // Enter is consumed for both down and up, so no newline is inserted; only the down
            // event reaches the listener.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyListener != null) {
                    keyListener.onEnterPressed();
                }
                return true;
            }

            return super.sendKeyEvent(event);
        }

        /**
         * 删除光标前一个字符时通知退格监听
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Keyboards that delete through text edits rather than key events land here; a deletion of
        // exactly one character before the cursor is reported as backspace before the text
        // changes.
        if ((beforeLength == 1 && afterLength == 0)) {
            if (keyListener != null) {
                keyListener.onBackspacePressed();
            }
        }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

}
