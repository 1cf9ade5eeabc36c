/*
 * Empty CopyActivity page: BaseFragment inflates copy_fragment, and no views are bound and no data
 * is loaded.
 */
package app.fragment;

import com.vellara.ysj.R;

import base.BaseFragment;

import page.CopyActivity;

/**
 *    desc   : 快捷复制
 */
public final class CopyFragment extends BaseFragment<CopyActivity> {

    public static CopyFragment newInstance() {
        return new CopyFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.copy_fragment;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
