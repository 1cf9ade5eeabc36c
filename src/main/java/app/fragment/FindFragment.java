/*
 * HomeActivity demo page: Glide loads one image as a circle and another with rounded corners, a
 * switch toasts its new state, and a countdown view starts on click. initView binds the views and
 * registers the click and switch listeners. initData starts both image loads.
 */
package app.fragment;

import android.view.View;
import android.widget.ImageView;

import com.vellara.widget.view.CountdownView;
import com.vellara.widget.view.SwitchButton;
import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.HomeActivity;

import toast.ToastUtil;

import aop.SingleClick;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bumptech.glide.load.MultiTransformation;

import base.BaseBindingFragment;

import com.bumptech.glide.Glide;

/**
 *    desc   : 主页发现页面
 */
public final class FindFragment extends BaseBindingFragment<HomeActivity>
        implements SwitchButton.OnSwitchChangedListener {

    public SwitchButton findSwitch;
    public CountdownView countdownView;
    public ImageView circleImageView, cornerImageView;

    public static FindFragment newInstance() {
        return new FindFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.find_fragment;
    }

    @Override
    public void initView() {
        circleImageView = findViewById(R.id.iv_find_circle);
        cornerImageView = findViewById(R.id.iv_find_corner);

        findSwitch = findViewById(R.id.sb_find_switch);
        countdownView = findViewById(R.id.cv_find_countdown);

        // 设置点击事件监听
        setOnClickListener(this, countdownView);
        // 设置开关按钮监听
        findSwitch.listener = this;
    }

    @Override
    public void initData() {
        Glide.with(this)
                .load(R.drawable.update_app_top_bg)
                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                .into(circleImageView);

        Glide.with(this)
                .load(R.drawable.update_app_top_bg)
                .transform(new MultiTransformation<>(new CenterCrop(),
                        new RoundedCorners((int) getResources().getDimension(R.dimen.dp_10))))
                .into(cornerImageView);
    }

    @Override
    public boolean isSwitchEnabled() {
        return true;
    }

    @Override
    public void onSwitchChanged(SwitchButton button, boolean z) {
        // Shows the new on or off value as a toast.
        ToastUtil.show(z);
    }

    @Override
    @SingleClick
    public void onClick(View view) {
        if (view == countdownView) {
            ToastUtil.show(R.string.common_code_send_hint);
            // Starts counting only after the hint toast for this click.
            countdownView.start();
        }
    }
}
