/*
 * Makes each subclass draw edge to edge and pads whichever view is set as content by the system
 * bar insets. The layout then sits between the bars, while the decor background colour fills the
 * area behind them. Saved fragment state is dropped before it can be restored.
 */
package com.melverix.wifimousefree;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class BaseActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        EdgeToEdge.enable(this);
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        // The keys are removed before super.onCreate because that call restores fragments from the
        // bundle; with them gone, no fragments are recreated from saved state.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
            savedInstanceState.remove("android:fragments");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID){
        super.setContentView(layoutResID);
        // android.R.id.content is the frame holding the inflated layout, so the padding wraps the
        // whole layout.
        applyInsets(findViewById(android.R.id.content));
    }

    private void applyInsets(View view) {
        if (view == null) return;
        // Returning CONSUMED means no child view receives these insets, and each call replaces any
        // listener set earlier on that view.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets innerBorder = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // 根据具体的需求进行设置，最粗暴的就是直接设置padding
            v.setPadding(innerBorder.left, innerBorder.top, innerBorder.right, innerBorder.bottom);

            // 消费掉insets，不再向下分发
            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyInsets(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyInsets(view);
    }
}
