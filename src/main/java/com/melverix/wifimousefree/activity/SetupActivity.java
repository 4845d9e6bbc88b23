/*
 * Hosts a four-page setup guide in a ViewPager2 backed by SetupAdapter, with a row of dots that
 * tracks the current page. Reaching the last page, or tapping its exit button, stores "setupguide"
 * as true; the exit button also finishes the activity. Back steps to the previous page, and only
 * on the first page does it finish with a slide animation.
 */
package com.melverix.wifimousefree.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.viewpager2.widget.ViewPager2;

import com.melverix.wifimousefree.BaseActivity;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.ScreenUtil;
import com.melverix.wifimousefree.util.sharedData;

import java.util.ArrayList;
import java.util.List;

public class SetupActivity extends BaseActivity {
    private ViewPager2 viewPager;
    private LinearLayout mNumLayout;
    private final List<ImageView> indicatorDots = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup);
        initViews();
        setupViewPager();
        setupIndicators();

        // 在 onCreate 中注册 onBackPressedDispatcher 回调
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 直接返回上一页或退出
               if(viewPager.getCurrentItem()>0)
                   viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
               else {
                   // From page 0 the activity closes, and the right-slide transition is applied
                   // just after finish.
                   finish();
                   overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
               }
            }
        });
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewPager);
        mNumLayout = findViewById(R.id.ll_pager_num);
    }

    private void setupViewPager() {
        // Tapping exit saves the same flag that onPageSelected saves on the last page, then closes
        // without the back animation.
        SetupAdapter adapter = new SetupAdapter(() -> {
            sharedData.getDefault(this).saveBoolean("setupguide",true);
            finish();
        });
        viewPager.setAdapter(adapter);

        // 设置页面切换监听
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateIndicators(position);
                // With four pages, position 3 is the last one: the dots are hidden there and the
                // guide is marked as seen.
                boolean isLastPage = (position == adapter.getItemCount() - 1);
                mNumLayout.setVisibility(isLastPage ? View.GONE : View.VISIBLE);
                if(isLastPage)
                    sharedData.getDefault(SetupActivity.this).saveBoolean("setupguide",true);
            }
        });
    }

    private void setupIndicators() {
        int indicatorSize = (int) ScreenUtil.dpToPx(this, 8);
        mNumLayout.removeAllViews();
        indicatorDots.clear();

        // This count must match SetupAdapter's page count. updateIndicators highlights by index,
        // so any page beyond the dots would highlight none.
        for (int i = 0; i < 4; i++) {  // 假设有4页
            ImageView dot = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            // Quarter-size margins: if 8dp is 16px, each dot gets 4px on each side, which leaves
            // 8px between dots.
            params.setMargins(indicatorSize / 4, 0, indicatorSize / 4, 0);
            dot.setLayoutParams(params);
            dot.setImageResource(i == 0 ? R.drawable.ic_setup_focus_sel : R.drawable.ic_setup_focus);
            mNumLayout.addView(dot);
            indicatorDots.add(dot);
        }
    }

    /**
     * Only the dot at position gets the selected image and all others are reset, so the previous
     * selection needs no tracking.
     */
    private void updateIndicators(int position) {
        for (int i = 0; i < indicatorDots.size(); i++) {
            indicatorDots.get(i).setImageResource(
                    i == position ? R.drawable.ic_setup_focus_sel : R.drawable.ic_setup_focus
            );
        }
    }

}
