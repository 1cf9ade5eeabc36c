/*
 * Shows the swipeable guide pages. initView finds the pager, indicator and complete button, then
 * initData attaches GuideAdapter, the page callback and the indicator. When the pager settles on
 * the last page, the callback replaces the dot indicator with a pulsing complete button, and it
 * reverses this once the user drags away. Tapping the button opens HomeActivity and closes the
 * guide.
 */
package com.vellara.ysj.ui.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.viewpager2.widget.ViewPager2;

import com.vellara.ysj.R;

import me.relex.circleindicator.CircleIndicator3;

import adapter.GuideAdapter;
import androidx.annotation.NonNull;
import aop.SingleClick;
import base.BaseActivity;
import com.gyf.immersionbar.ImmersionBar;

/**
 *  引导页
 *
 */
public final class GuideActivity extends BaseActivity {

    public ViewPager2 viewPager;
    public GuideAdapter adapter;
    public CircleIndicator3 indicator;
    public View completeButton;

    public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // With 3 pages the last index is 2. While the current item is still 2 and the drag has
            // a pixel offset, the button is hidden and its pulse stopped, so it does not stay on
            // screen mid-swipe.
            if ( (getViewPager().getCurrentItem() == adapter.getItemCount() - 1
                    && positionOffsetPixels > 0)) {

                indicator.setVisibility(View.VISIBLE);
                completeButton.setVisibility(View.INVISIBLE);
                completeButton.clearAnimation();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 仅在页面停止滑动时处理
            if (state != 0) {
                return;
            }
            // 如果当前是最后一个页面
            boolean selected = getViewPager().getCurrentItem() == adapter.getItemCount() - 1;
            indicator.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
            completeButton.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

            if (selected) {
                // Scales from 1.0 to 1.1 about the view's centre; with 350 ms and REVERSE
                // repeating forever, each grow-and-shrink pulse lasts 700 ms until clearAnimation
                // stops it.
                Animation animation = new ScaleAnimation(1.0f, 1.1f,1.0f, 1.1f,
                        Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(350);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE);
                completeButton.startAnimation(animation);
            }
        }

    };

    @Override
    public int getLayoutId() {
        return R.layout.guide_activity;
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.vp_guide_pager);
        indicator = findViewById(R.id.cv_guide_indicator);
        completeButton = findViewById(R.id.btn_guide_complete);
        setOnClickListener(this, completeButton);
    }

    @Override
    public void initData() {
        // The adapter must be set before the callback is registered, because the callback reads
        // adapter.getItemCount(). The indicator comes from initView, so initView must already have
        // run.
        adapter = new GuideAdapter(this);
        getViewPager().setAdapter(adapter);
        getViewPager().registerOnPageChangeCallback(pageChangeListener);
        indicator.setViewPager(getViewPager());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
    }
    @NonNull
    @Override
    public ImmersionBar getStatusBarConfig() {
        return super.getStatusBarConfig().barColor(R.color.white);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == completeButton) {
            // Finishing after starting home takes the guide off the back stack, so back from home
            // does not return here.
            HomeActivity.start(this);
            finish();
        }
    }

    private ViewPager2 getViewPager() {
        return viewPager;
    }
}
