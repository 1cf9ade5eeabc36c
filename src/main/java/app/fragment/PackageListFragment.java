/*
 * Adds to the package list of PurchaseFragment a list of the user's own phones that those packages
 * can renew. initView builds that list with a RenewInstanceAdapter that reports through the shared
 * handler and is given the select-all box. initData loads the phones, keeps the ones of this tab's
 * grade that aren't shared in, and hands them to the adapter. The select-all box switches the
 * adapter between selecting every phone and clearing the selection.
 */
package app.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.PackageData;
import com.vellara.ysj.http.util.InstanceUtil;

import java.util.ArrayList;
import java.util.List;

import adapter.RenewInstanceAdapter;

import callback.HttpCallback;

/**
 * One renewal tab: the packages of one grade (as PurchaseFragment, message 100) and the user's own
 * phones of that grade to renew, reported through RenewInstanceAdapter (110 to 113).
 */
public class PackageListFragment extends PurchaseFragment {

    public static PackageListFragment newInstance(Handler handler, List<PackageData> packages) {
        return new PackageListFragment(handler, packages);
    }

    public CheckBox selectAllBox;
    public RecyclerView instanceList;
    public RenewInstanceAdapter instanceAdapter;

    public PackageListFragment(Handler handler, List<PackageData> packages) {
        super(handler, packages);
    }

    @Override
    public int getLayoutId() {
        return R.layout.package_list_fragment;
    }

    @Override
    public void initView() {
        // The parent setup runs first so the package list is in place before the phone list is
        // added.
        super.initView();
        selectAllBox = findViewById(R.id.cb_select_all);
        instanceList = findViewById(R.id.rv_instance_list);
        instanceAdapter = new RenewInstanceAdapter(getContext(), handler);
        instanceAdapter.setSelectAllBox(selectAllBox);
        instanceList.setAdapter(instanceAdapter);
        setOnClickListener(selectAllBox);
    }

    @Override
    public void initData() {
        super.initData();
        InstanceUtil.listGroupInstances(this, 0, 0, 0, new HttpCallback<InstanceUtil.InstanceListBean>(getAttachActivity()) {
            @Override
            public void onSucceed(InstanceUtil.InstanceListBean data) {
                // A failed, non-200 or empty answer leaves the phone list as it was.
                if (data == null || data.getCode() != 200 || data.getRows() == null) return;
                // A phone shared to me (auth "2") can't be renewed; only this tab's grade is listed.
                List<InstanceData> rows = new ArrayList<>();
                for (InstanceData instance : data.getRows()) {
                    if (!TextUtils.equals("2", instance.getAuth())
                            && TextUtils.equals(packages.get(0).getInstanceGrade(), instance.getInstanceGrade())) {
                        rows.add(instance);
                    }
                }
                instanceAdapter.setData(rows);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == selectAllBox) {
            // A CheckBox has already toggled when its click arrives, so checked means select all
            // and unchecked means clear the selection.
            if (selectAllBox.isChecked()) {
                instanceAdapter.addAll();
            } else {
                instanceAdapter.deleteSelected();
            }
        }
    }
}
