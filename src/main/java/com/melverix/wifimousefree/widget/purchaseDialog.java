/*
 * Shows a themed purchase prompt built from its own layout. The constructor inflates the layout
 * and looks up its views at once, so the cover, title and content setters can be called before the
 * dialog is shown. onCreate then attaches that view, sizes the window from the screen width and
 * wires both buttons. OK calls the optional listener and then dismisses, while close only
 * dismisses.
 */
package com.melverix.wifimousefree.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.ScreenUtil;

public class purchaseDialog extends Dialog {

    private final Context mContext;

    private final View mRootView;

    private Button mOkBtn;

    private ImageButton bt_close;

    private View rl_dialog;

    private TextView tv_title;

    private TextView tv_content;

    private OkClickListener mOkClickListener;

    public interface OkClickListener {
        void onOKClick();
    }

    public void setOkClickListener(OkClickListener okClickListener) {
        mOkClickListener = okClickListener;
    }

    public purchaseDialog(Context context) {
        this(context, R.style.dialog);
    }

    @SuppressLint("InflateParams")
    public purchaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        // With a null parent the attach flag has no effect, so this returns the layout's own root
        // view unattached, and onCreate later sets it as the content.
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_purchase, null, true);
        // Views are looked up here rather than in onCreate, which runs only on first show, so the
        // setters below do not hit null fields.
        initView(mRootView);
    }


    /**
     * Takes a drawable resource id and uses it as the dialog panel's background.
     */
    public void setCover(int id){
        rl_dialog.setBackgroundResource(id);
    }
    public void setPurchaseTitle(int resId){
        tv_title.setText(resId);
    }

    public void setContent(String content){
        tv_content.setText(content);
    }

    private void initView(View view) {
        mOkBtn = view.findViewById(R.id.btn_dialog_ok);
        bt_close = view.findViewById(R.id.bt_close);
        tv_title = view.findViewById(R.id.tv_title);
        tv_title.getPaint().setFakeBoldText(true);
        rl_dialog = view.findViewById(R.id.rl_dialog);
        tv_content = view.findViewById(R.id.tv_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mRootView);
        //窗体
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenWidth = (int) ScreenUtil.getScreenWidth(mContext);//屏幕宽度
        int width = (int) ScreenUtil.dpToPx(mContext,60);//dialog距离屏幕两侧的长度
        // The window is 60dp narrower than the screen in total, e.g. 1080px screen with 60dp =
        // 180px at density 3 gives 900px.
        lp.width = screenWidth-width;
        // Height keeps a 300:444 width-to-height ratio in integer math, e.g. 900*444/300 = 1332px;
        // multiplying first avoids losing the fraction before the division.
        lp.height = (int) (lp.width)*444/300;
        window.setAttributes(lp);


        // The listener runs before dismiss, and with no listener set the button only closes the
        // dialog.
        mOkBtn.setOnClickListener(v -> {
            if (mOkClickListener != null) {
                mOkClickListener.onOKClick();
            }
            dismiss();
        });

        bt_close.setOnClickListener(v -> {
            dismiss();
        });


    }


}
