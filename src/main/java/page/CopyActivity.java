/*
 * Shows the copy screen by adding a new CopyFragment into the window's root content container when
 * the view is set up; it loads no data.
 */
package page;

import com.vellara.ysj.R;

import app.fragment.CopyFragment;
import base.BaseActivity;

/**
 *    desc   : 快捷复制: hosts CopyFragment.
 */
public final class CopyActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.copy_activity;
    }

    @Override
    public void initView() {
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CopyFragment.newInstance()).commit();
    }

    @Override
    public void initData() {
    }
}
