/*
 * Builds a renewal order for chosen instances. loadPackages groups the fetched packages by
 * instance grade, and bindPackageGroups adds one tab and one PackageListFragment page per grade in
 * descending grade order. Each page is given handler, whose messages select a package or add and
 * remove instances, and most changes end in updateTotals, which shows instances.size() ×
 * purchaseCount and the matching price. Typed quantities above baseCount are cut back to 1, and
 * the quantity becomes 1 as soon as instances are chosen. Confirming posts a CreateRenewOrderApi
 * order and opens PayActivity with the returned order id.
 */
package com.vellara.ysj.ui.activity;

import adapter.TabAdapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;

import app.dialog.OrderDialogs;

import app.fragment.PackageListFragment;

import base.BaseActivity;
import base.BaseFragment;

import callback.HttpCallback;

import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.R;
import com.vellara.ysj.http.api.CreateRenewOrderApi;
import com.vellara.ysj.http.api.GetPackListApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.PackageData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import pager.PackagePagerAdapter;

import request.HttpGetRequest;
import request.HttpPostRequest;

import toast.ToastUtil;

//续费页面
public class RenewalActivity extends BaseActivity implements TabAdapter.TabSelectListener, ViewPager.OnPageChangeListener, TextWatcher {
    //最大购买数量
    public final int baseCount = 1;
    //按等级分组的套餐
    public HashMap<String, List<PackageData>> packagesByGrade = new HashMap<>();
    //套餐列表信息
    public List<PackageData> packages = new ArrayList<>();
    //设备列表信息
    public List<InstanceData> instances = new ArrayList<>();
    //选中商品数量
    public int purchaseCount = 0;
    //标签栏
    public RecyclerView tabRecycler;
    //页面容器
    public ViewPager pagerView;
    //标签栏导航适配器
    public TabAdapter tabAdapter;
    //页面导航适配器
    public PackagePagerAdapter<BaseFragment<?>> pagerAdapter;
    //订单位数
    public DrawableTextView totalCountView;
    //订单金额
    public DrawableTextView totalPriceView;
    //选择数量
    public AppCompatEditText amountEdit;
    //当前选择的套餐
    public PackageData selectedPackage;
    //单价
    public double unitPrice;
    // 详情对话框
    public OrderDialogs.OrderDialogBuilder detailDialog;
    /**
     * Bound to the main looper, so these cases touch views on the UI thread. Code 100 selects a
     * package, 110 and 111 add or remove one instance, and 112 and 113 add or remove a list; an
     * empty or null list returns before updateTotals.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 100:
                    selectedPackage = (PackageData) msg.getData().getSerializable("selectPackage");
                    // Prices come in hundredths. For example, currentPrice 1990 gives unitPrice
                    // 19.90, and with 3 instances and a count of 1 the total shows 59.70. This
                    // case does not change the quantity field.
                    unitPrice = (selectedPackage.getCurrentPrice() / 100.00);
                    totalPriceView.setText(String.format("%.2f", unitPrice * purchaseCount * instances.size()));
                    break;
                case 110: // addInstance
                    InstanceData addInstance = (InstanceData) msg.getData().getSerializable("instance");
                    // Unlike 112, this adds with no duplicate check; 111 uses List.remove, which
                    // drops only the first equal entry.
                    instances.add(addInstance);
                    updateTotals();
                    break;
                case 111: // rmInstance
                    InstanceData rmInstance = (InstanceData) msg.getData().getSerializable("instance");
                    instances.remove(rmInstance);
                    updateTotals();
                    break;
                case 112: // addInstances
                    ArrayList<InstanceData> addList = (ArrayList<InstanceData>) msg.getData().getSerializable("addInstances");
                    if (addList == null || addList.isEmpty()) return;
                    for (InstanceData ins : addList) {
                        // contains uses equals, so instances already in the list are skipped.
                        if (!instances.contains(ins)) {
                            instances.add(ins);
                        }
                    }
                    updateTotals();
                    break;
                case 113: // deleteInstances
                    ArrayList<InstanceData> deleteList = (ArrayList<InstanceData>) msg.getData().getSerializable("deleteInstances");
                    if (deleteList == null || deleteList.isEmpty()) return;
                    for (InstanceData ins : deleteList) {
                        instances.remove(ins);
                    }
                    // setText("0") runs afterTextChanged, which sets purchaseCount to 0. If
                    // instances remain, updateTotals then puts the count back to 1, so only an
                    // emptied list ends at 0.
                    amountEdit.setText("0");//让购买数量的默认值为0
                    updateTotals();
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.renewal_activity;
    }

    @Override
    public void initData() {
        loadPackages();
    }

    @Override
    public void initView() {
        tabRecycler = findViewById(R.id.rv_home_tab);
        pagerView = findViewById(R.id.vp_home_pager);
        totalCountView = findViewById(R.id.tv_total);
        totalPriceView = findViewById(R.id.tv_total_price);
        amountEdit = findViewById(R.id.et_mount);

        pagerAdapter = new PackagePagerAdapter<>(this);
        pagerView.setAdapter(pagerAdapter);
        pagerView.addOnPageChangeListener(this);

        tabAdapter = new TabAdapter(this, 1, true);
        tabAdapter.tabListener = this;
        tabRecycler.setAdapter(tabAdapter);

        amountEdit.addTextChangedListener(this);
        // 注册点击监听
        setOnClickListener(R.id.btn_decrease, R.id.btn_increase, R.id.btn_purchase_confirm, R.id.dv_detail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter, the page listener and the tab callback, all of which reference
        // this activity.
        pagerView.setAdapter(null);
        pagerView.removeOnPageChangeListener(this);
        tabAdapter.tabListener = null;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageSelected(int position) {
        // Runs on swipes and on setCurrentItem, keeping the tab highlight in step with the page.
        if (tabAdapter == null) {
            return;
        }
        tabAdapter.setSelectedIndex(position);
    }

    @Override
    public boolean interceptTabSelect(RecyclerView recyclerView, int position) {
        // Each tab selection takes the first package of the chosen tab's grade.
        // Before packages have loaded, the previous selection stays.
        if (!packages.isEmpty()) {
            // The index lookup works because packagesByGrade is the LinkedHashMap built in
            // loadPackages, and its order matches the tabs added in bindPackageGroups.
            selectedPackage = new ArrayList<>(packagesByGrade.values()).get(position).get(0);
            unitPrice = (selectedPackage.getCurrentPrice() / 100.00);
        }

        pagerView.setCurrentItem(position); // 切换 ViewPager 到对应页面

        // Changing tabs drops the chosen instances and the count. setText runs afterTextChanged,
        // and with an empty list updateTotals leaves both totals at 0.
        purchaseCount = 0;
        instances.clear();
        amountEdit.setText(String.valueOf(purchaseCount));
        updateTotals();

        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_decrease:
                if (purchaseCount > 0) {
                    // This setText runs afterTextChanged, which reads purchaseCount back from the
                    // text and refreshes the totals.
                    amountEdit.setText(String.valueOf(--purchaseCount));
                    amountEdit.clearFocus();
                }
                break;
            case R.id.btn_increase:
                // Goes only from 0 to 1, and only once instances are chosen, matching the cap in
                // baseCount.
                if (purchaseCount >= 1 || instances.isEmpty()) return;//数量只能为1
                amountEdit.setText(String.valueOf(++purchaseCount));
                amountEdit.clearFocus();
                break;
            case R.id.btn_purchase_confirm:
                if (instances.isEmpty()) {
                    toast("请选择云机");
                    return;
                }
                if (purchaseCount < 1) {
                    ToastUtil.show("请输入有效数量");
                    return;
                }
                // payType and orderType are both sent as 1. buildInstanceChannels turns each
                // chosen instance into its source and JzyCode.
                new HttpPostRequest(this)
                        .api(new CreateRenewOrderApi().setPackageId(selectedPackage.getId()).setQuantity(purchaseCount).setPayType(1).setOrderType(1).setInstances(buildInstanceChannels()))
                        .request(new HttpCallback<HttpData<CreateRenewOrderApi.Bean>>(this) {
                            @Override
                            public void onSucceed(HttpData<CreateRenewOrderApi.Bean> result) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), PayActivity.class);
                                intent.putExtra("orderId", result.getData().getOrderId());
                                startActivity(intent);
                            }
                        });
                break;
            case R.id.dv_detail:
                // 如果未选择云机，则提示
                if (instances.isEmpty()) {
                    toast("请选择云机");
                    return;
                }
                // 弹出详情对话框
                if (detailDialog == null) {
                    // Built once and reused; each open passes the current package, count and
                    // instances, so the dialog shows the latest state.
                    detailDialog = new OrderDialogs.OrderDialogBuilder(getActivity(), this);
                }
                // 把当前选中的套餐信息和实例列表传给对话框
                detailDialog.setPackageWithInstances(selectedPackage, purchaseCount, instances);
                detailDialog.show();
                break;
        }
    }

    /**
     * 获取InstanceChannelData列表
     */
    public final List<InstanceChannelData> buildInstanceChannels() {
        // Keeps the order of instances, which is the order they were added.
        List<InstanceChannelData> list = new ArrayList<>();
        for (InstanceData instance : instances) {
            list.add(new InstanceChannelData(instance.getSource(), instance.getJzyCode()));
        }
        return list;
    }

    public final void loadPackages() {
        new HttpGetRequest(this)
                .api(new GetPackListApi())
                .request(new HttpCallback<GetPackListApi.Bean>(this) {
                    @Override
                    public void onSucceed(GetPackListApi.Bean result) {
                        // A null result, a non-200 code or no rows leaves the tabs, packages and
                        // totals as they were.
                        if (result == null) {
                            return;
                        }
                        if (result.getCode() != 200) {
                            return;
                        }
                        if (result.getRows() == null || result.getRows().isEmpty()) {
                            return;
                        }
                        HashMap<String, List<PackageData>> map = new HashMap<>();

                        // packages receives the first package seen for each grade, in response
                        // order. Each grade's list also keeps response order.
                        for (PackageData pack : result.getRows()) {
                            String grade = pack.getInstanceGrade();
                            if (!map.containsKey(grade)) {
                                map.put(grade, new ArrayList<>());
                                packages.add(pack);
                            }
                            map.get(grade).add(pack);
                        }
                        ArrayList<String> sortedGrades = new ArrayList<>(map.keySet());
                        // Grades are strings sorted in reverse natural order. For example, "A",
                        // "C", "B" become C, B, A, and "9", "10" become 9, 10 because "9" compares
                        // greater.
                        Collections.sort(sortedGrades, Collections.reverseOrder());

                        // 项目当成有序 Map 用，LinkedHashMap插入顺序遍历，TreeMap正序/逆序key遍历
                        LinkedHashMap<String, List<PackageData>> sortedMap = new LinkedHashMap<>();
                        // 构建一个新的 Map，按照排序后的 key 顺序添加内容
                        for (String key : sortedGrades) {
                            sortedMap.put(key, map.get(key));
                        }
                        // Assigned before bindPackageGroups, which iterates this map and indexes
                        // into it.
                        packagesByGrade = sortedMap;
                        bindPackageGroups();
                        hideDialog();
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }

                    @Override
                    public void onStart(Call call) {
                        // Shows the progress dialog that the full success path and onFail hide.
                        showDialog();
                    }
                });
    }

    public final void bindPackageGroups() {
        // With no groups, no tab or page is added and the totals stay unchanged.
        if (packagesByGrade.isEmpty()) return;
        String productName = "";

        for (String key : packagesByGrade.keySet()) {
            // Each tab is titled with its first package's product name with Chinese characters
            // removed.
            productName = stripChinese(packagesByGrade.get(key).get(0).getProductName());
            // Each page receives handler and its grade's list. The fragment and its tab are added
            // together, so page and tab indices match.
            pagerAdapter.addFragment(PackageListFragment.newInstance(handler, packagesByGrade.get(key)), productName);
            tabAdapter.addItem(productName);
        }

        // selectedPackage becomes the first package of the grade whose page is shown, as a tab
        // selection picks it.
        if (!packages.isEmpty()) {
            selectedPackage = new ArrayList<>(packagesByGrade.values()).get(pagerView.getCurrentItem()).get(0);
            unitPrice = (selectedPackage.getCurrentPrice() / 100.00);
        }
        // Refreshes the totals with the unitPrice just taken from the first shown grade.
        updateTotals();
    }


    /**
     * With instances chosen and a count of 0, setting "1" runs afterTextChanged, which sets
     * purchaseCount to 1 and calls this method again. That second call skips the branch, so the
     * recursion stops. For example, 2 instances, a count of 1 and a unitPrice of 19.90 show a
     * count of 2 and a price of 39.80.
     */
    public final void updateTotals() {
        if (!instances.isEmpty() && purchaseCount == 0) {
            amountEdit.setText("1");
        }

        totalCountView.setText(String.format(getString(R.string.purchase_instance_total), instances.size() * purchaseCount));
        totalPriceView.setText(String.format("%.2f", unitPrice * purchaseCount * instances.size()));
    }

    /**
     * Drops each character in U+4E00–U+9FA5, the basic CJK ideograph block; letters, digits and
     * other symbols stay. For example, "标准ABC" becomes "ABC".
     */
    public final String stripChinese(String str) {
        StringBuilder sb = new StringBuilder();
        for (char ch : str.toCharArray()) {
            String s = String.valueOf(ch);
            if (!s.matches("[\u4E00-\u9FA5]")) {  // 排除中文字符的 Unicode 范围
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    //TextWatch 重写方法
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field leaves purchaseCount as it was and skips the totals refresh.
        if (s.toString().isEmpty()) return;
        purchaseCount = Integer.parseInt(s.toString());
        // A value above baseCount is rewritten as "1". That setText re-enters this method with 1
        // before this call's updateTotals runs, so both calls show a count of 1.
        if (purchaseCount > baseCount) {
            amountEdit.setText(String.valueOf(baseCount));
        }
        updateTotals();
    }
}
