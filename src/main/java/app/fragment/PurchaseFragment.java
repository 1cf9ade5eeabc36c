package app.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;
import com.vellara.ysj.http.model.PackageData;
import com.vellara.ysj.ui.activity.PurchaseActivity;

import java.util.List;

import adapter.PackageAdapter;

import base.BaseFragment;

public class PurchaseFragment extends BaseFragment<PurchaseActivity> {

    public static PurchaseFragment newInstance(Handler handler, List<PackageData> packages) {
        return new PurchaseFragment(handler, packages);
    }

    public TextView titleView;
    public TextView descView;
    public RecyclerView packageList;
    public PackageAdapter packageAdapter;

    public Handler handler;

    public List<PackageData> packages;

    public PurchaseFragment(Handler handler, List<PackageData> packages) {
        this.handler = handler;
        this.packages = packages;
    }

    @Override
    public int getLayoutId() {
        return R.layout.purchase_package_fragment;
    }

    @Override
    public void initView() {
        titleView = findViewById(R.id.tv_package_title);
        descView = findViewById(R.id.tv_package_desc);
        packageList = findViewById(R.id.rv_package_list);
        packageAdapter = new PackageAdapter(super.getAttachActivity(), handler);
        packageList.setAdapter(packageAdapter);
        packageAdapter.setData(packages);
        packageList.performClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is laid out after onResume (first open, tab change): re-click once it is.
        packageList.post(this::clickSelected);
    }

    private void clickSelected() {
        // Re-clicks the row at selectedIndex, returning early when the adapter, its items, its
        // RecyclerView or the i0 result is missing.
        if (packageAdapter == null || packageAdapter.getData() == null || packageAdapter.getData().isEmpty()) {
            return;
        }
        if (packageAdapter.getRecyclerView() == null) {
            return;
        }
        if (packageAdapter.getRecyclerView().findViewHolderForAdapterPosition(packageAdapter.getSelectedIndex()) == null) {
            return;
        }
        packageAdapter.getRecyclerView().findViewHolderForAdapterPosition(packageAdapter.getSelectedIndex()).itemView.performClick();
    }

    @Override
    public void initData() {
        // packages must hold at least one entry, and only the first package's name and description
        // are shown.
        titleView.setText(String.format(getString(R.string.purchase_package_rights), removeChinese(packages.get(0).getName())));
        String content = packages.get(0).getContentDesc();
        if (TextUtils.isEmpty(content)) {
            toast("未获取到有效信息");
            return;
        }
        // The search starts at index 3 to pass an opening "<p>". For "<p style="x">abc</p>" the
        // first ">" is at 12, so the text starts at 13. For "<p>abc</p>" it is the last character,
        // and with more paragraphs it lies past the first "</p>", so the start falls back to just
        // after "<p>".
        int indexStart = content.indexOf(">", 3);
        if (indexStart == content.length() - 1 || indexStart > content.indexOf("</p>")) {
            indexStart = content.indexOf("<p>") + 3;
        } else {
            indexStart = indexStart + 1;
        }
        // Content without "</p>" makes substring throw.
        int indexEnd = content.indexOf("</p>");
        String desc = content.substring(indexStart, indexEnd);
        descView.setText(desc);
    }

    /**
     * "VIP月卡" becomes "VIP".
     */
    public final String removeChinese(String input) {
        StringBuilder sb = new StringBuilder();
        // Keeps every character outside the common CJK ideograph range
        for (char c : input.toCharArray()) {
            if (!String.valueOf(c).matches("[\u4e00-\u9fa5]")) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
