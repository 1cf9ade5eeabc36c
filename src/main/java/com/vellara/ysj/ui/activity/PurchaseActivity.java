/*
 * Lets the user pick a package, grouped into tabs by instance grade, choose a quantity from 1 to
 * 99, see the running total, view order details in a dialog, and create an order that opens
 * PayActivity with the returned order id. initData calls loadPackages, whose success callback
 * groups the fetched rows by grade, sorts the grades in descending order and hands them to
 * updateTabs, which builds one PurchaseFragment and one tab per grade. The fragments report a
 * chosen package back through handler, while tab clicks, the +/- buttons and the quantity field
 * all update count, price and the totals through refreshTotal. Tab clicks move the pager through
 * interceptTabSelect, and swipes move the tab highlight through onPageSelected.
 */
package com.vellara.ysj.ui.activity;

import app.dialog.OrderDialogs;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import adapter.TabAdapter;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.fragment.PurchaseFragment;

import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.R;
import com.vellara.ysj.http.api.CreateOrderApi;
import com.vellara.ysj.http.api.GetPackListApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.PackageData;

import callback.HttpCallback;

import toast.ToastUtil;

import request.HttpPostRequest;
import request.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import pager.PackagePagerAdapter;

import okhttp3.Call;

import base.BaseActivity;
import base.BaseFragment;

import androidx.annotation.NonNull;

/**
 * The activity is its own tab listener, page listener and quantity-field watcher; initView
 * registers it for all three and onDestroy detaches the tab and page ones.
 */
public final class PurchaseActivity extends BaseActivity implements
        TabAdapter.TabSelectListener, ViewPager.OnPageChangeListener, TextWatcher {

    public RecyclerView tabRecycler;
    public ViewPager viewPager;
    public TabAdapter tabAdapter;
    public PackagePagerAdapter<BaseFragment<?>> pagerAdapter;

    public DrawableTextView totalText, totalPriceText;

    public AppCompatEditText countInput;

    /**
     * Quantity to order: the buttons keep it between 1 and maxCount, afterTextChanged pulls typed
     * values above maxCount back down, and refreshTotal multiplies it by price.
     */
    public int count = 1;

    // 处理选中套餐的消息
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only message code 100 is handled; its Bundle carries the chosen PackageData under
            // "selectPackage", and this handler is given to every PurchaseFragment in updateTabs.
            if (msg.what == 100) {
                selectedPackage = (PackageData) msg.getData().getSerializable("selectPackage");
                // Prices arrive as whole numbers scaled by 100, so 1990 becomes 19.90 and with
                // count 3 the total shows "59.70".
                price = selectedPackage.getCurrentPrice() / 100.0;
                // Only the price text is refreshed here because the quantity line does not depend
                // on the package.
                totalPriceText.setText(String.format("%.2f", count * price));
            }
        }
    };

    public final int maxCount = 99;

    public double price;

    /**
     * loadPackages replaces this with a LinkedHashMap iterated in descending grade order, which
     * fixes the order of tabs and pages in updateTabs.
     */
    public HashMap<String, List<PackageData>> packagesByGrade = new HashMap<>();

    /**
     * Holds the first package seen for each grade, in response order; updateTabs and
     * interceptTabSelect each take and remove its head to set selectedPackage.
     */
    public List<PackageData> packages = new ArrayList<>();

    /**
     * Stays null until updateTabs, a tab click or a handler message sets it; ordering and the
     * detail dialog refuse to proceed while it is null.
     */
    public PackageData selectedPackage;

    public OrderDialogs.OrderDialogBuilder detailDialog;


    @Override
    public int getLayoutId() {
        return R.layout.purchase_activity;
    }

    @Override
    public void initData() {
        loadPackages();
    }

    @Override
    public void initView() {

        tabRecycler = findViewById(R.id.rv_purchase_tab);
        viewPager = findViewById(R.id.vp_purchase_pager);
        totalText = findViewById(R.id.tv_total);
        totalPriceText = findViewById(R.id.tv_total_price);
        countInput = findViewById(R.id.et_mount);

        pagerAdapter = new PackagePagerAdapter<>(this);

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(this);

        tabAdapter = new TabAdapter(this, 1, true);
        // Without this assignment tab clicks would not reach interceptTabSelect; onDestroy clears
        // it again.
        tabAdapter.tabListener = this;
        tabRecycler.setAdapter(tabAdapter);

        countInput.addTextChangedListener(this);

        setOnClickListener(this, R.id.btn_decrease,
                R.id.btn_increase,
                R.id.btn_purchase_confirm,
                R.id.dv_detail);

    }

    // 页签回调
    @Override
    public boolean interceptTabSelect(RecyclerView recyclerView, int position) {
        // Each call takes and removes the current head of packages as selectedPackage; once
        // packages is empty the existing selection and price are kept.
        if (!packages.isEmpty()) {
            selectedPackage = packages.get(0);
            price = selectedPackage.getCurrentPrice() / 100.0;
            packages.remove(0);
        }
        viewPager.setCurrentItem(position);
        count = 1;
        // Resetting the text to 1 also fires afterTextChanged, so the totals are refreshed from
        // the new count.
        countInput.setText(String.valueOf(count));
        refreshTotal();
        return true;
    }

    // 页面切换回调
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The page listener is registered before tabAdapter is assigned in initView, so this check
        // covers a page callback arriving while it is still null.
        if (tabAdapter == null) {
            return;
        }
        tabAdapter.setSelectedIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_decrease:
                // The floor is 1; setText re-enters afterTextChanged, which re-parses the field
                // and refreshes the totals.
                if (count > 1) {
                    count--;
                    countInput.setText(String.valueOf(count));
                    countInput.clearFocus();
                }
                break;
            case R.id.btn_increase:
                // The ceiling is maxCount (99), so pressing + at 99 does nothing.
                if (count < maxCount) {
                    count++;
                    countInput.setText(String.valueOf(count));
                    countInput.clearFocus();
                }
                break;
            case R.id.btn_purchase_confirm:
                // count can reach 0 only by typing it, e.g. "0" in the field, since the buttons
                // never go below 1.
                if (count < 1) {
                    ToastUtil.show("请输入有效数量");
                    return;
                }
                if(null == selectedPackage ){
                    ToastUtil.show("未选择有效套餐，请选择后重试");
                    return;
                }
                HttpPostRequest request = new HttpPostRequest(this);
                // Sends the selected package id, the quantity and pay type "1"; on success the
                // returned order id is passed to PayActivity under "orderId".
                request = (HttpPostRequest) request.api(
                        new CreateOrderApi()
                                .setPackageId(selectedPackage.getId())
                                .setQuantity(count)
                                .setPayType("1"));
                request.request(new HttpCallback<HttpData<CreateOrderApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<CreateOrderApi.Bean> bean) {
                        Intent intent = new Intent();
                        intent.setClass(PurchaseActivity.this, PayActivity.class);
                        intent.putExtra("orderId", bean.getData().getOrderId());
                        PurchaseActivity.this.startActivity(intent);
                    }
                });
                break;
            case R.id.dv_detail:
                // The dialog is built once and reused, with the current package and quantity set
                // before each show.
                if (detailDialog == null) {
                    detailDialog = new OrderDialogs.OrderDialogBuilder(getActivity(), this);
                }
                if(null == selectedPackage){
                    ToastUtil.show("未选择有效套餐，请选择后重试");
                    return;
                }
                detailDialog.setPackage(selectedPackage, count);
                detailDialog.show();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty field leaves count as it was, so clearing the text keeps the last total on
        // screen.
        if (editable.toString().isEmpty()) return;
        count = Integer.parseInt(editable.toString());
        // Typing 150 sets count to 150, then setText("99") re-enters this method, sets count to 99
        // and refreshes; the outer call then refreshes again with 99.
        if (count > maxCount) {
            countInput.setText(String.valueOf(maxCount));
        }
        refreshTotal();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and listeners releases the fragments and callbacks tied to this
        // activity.
        viewPager.setAdapter(null);
        viewPager.removeOnPageChangeListener(this);
        tabAdapter.tabListener = null;
    }

    // 获取套餐列表
    public final void loadPackages() {
        HttpRequest request = new HttpRequest(this);
        request.api(new GetPackListApi()).request(new HttpCallback<GetPackListApi.Bean>(this) {
            @Override
            public void onStart(Call call) {
                // The progress dialog opened here is closed on failure, on each rejected response
                // below and after the tabs are built.
                PurchaseActivity.this.showDialog();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                PurchaseActivity.this.hideDialog();
            }

            @Override
            public void onSucceed(GetPackListApi.Bean bean) {


                if (null == bean) {
                    PurchaseActivity.this.hideDialog();
                    ToastUtil.show("加载失败");
                    return;
                }
                // A non-200 code shows the server's message instead of building tabs.
                if (bean.getCode() != 200) {
                    PurchaseActivity.this.hideDialog();
                    ToastUtil.show(bean.getMessage());
                    return;
                }

                if (null == bean.getRows() || bean.getRows().isEmpty()) {
                    PurchaseActivity.this.hideDialog();
                    ToastUtil.show(bean.getMessage());
                    return;
                }

                // Rows with grades B, A, B give maps {B:[b1,b2], A:[a1]} and packages [b1, a1],
                // one head per grade in response order.
                HashMap<String, List<PackageData>> maps = new HashMap<>();
                for (PackageData data : bean.getRows()) {
                    String grade = data.getInstanceGrade();
                    if (!maps.containsKey(grade)) {
                        maps.put(grade, new ArrayList<>());
                        packages.add(data);
                    }
                    maps.get(grade).add(data);
                }
                // 排序
                ArrayList<String> keys = new ArrayList<>(maps.keySet());
                // Grades sort as strings in descending order, so "3","1","2" become "3","2","1",
                // and "9" comes before "10".
                Collections.sort(keys, Collections.reverseOrder());
                LinkedHashMap<String, List<PackageData>> sortedMap = new LinkedHashMap<>();
                for (String key : keys) {
                    sortedMap.put(key, maps.get(key));
                }
                packagesByGrade = sortedMap;
                updateTabs();
                PurchaseActivity.this.hideDialog();
            }
        });
    }

    /**
     * 过滤字符串中的\u4e00-\u9fa5的字符
     */
    public final String stripChinese(String str) {
        // Drops each character in the U+4E00–U+9FA5 range one by one, so "标准A1" becomes "A1".
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (!String.valueOf(c).matches("[\\u4e00-\\u9fa5]")) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public final void updateTabs() {
        // With no grades nothing is added and the totals stay at their initial values.
        if (packagesByGrade.isEmpty()) {
            return;
        }

        // Ends up holding the grade of the last tab built.
        String id = "";
        Iterator keys = packagesByGrade.keySet().iterator();
        while (keys.hasNext()) {
            String grade = (String) keys.next();
            id = packagesByGrade.get(grade).get(0).getInstanceGrade();
            // Each tab title is the first package's product name with CJK ideographs removed, and
            // the same title labels the page and the tab.
            String title = stripChinese(packagesByGrade.get(grade).get(0).getProductName());
            pagerAdapter.addFragment(PurchaseFragment.newInstance(handler, packagesByGrade.get(grade)), title);
            tabAdapter.addItem(title);
        }
        // packages holds one entry per grade and id is one of those grades, so the loop finds a
        // match, and the head of packages becomes the initial selection before being removed.
        if (!packages.isEmpty()) {
            for (PackageData data : packages) {
                if (TextUtils.equals(id, data.getInstanceGrade())) {
                    selectedPackage = packages.get(0);
                    break;
                }
            }
            price = selectedPackage.getCurrentPrice() / 100.0;
            packages.remove(0);
        }
        refreshTotal();
    }

    public final void refreshTotal() {
        // The quantity goes into the purchase_instance_total string and the total is count × price
        // with two decimals.
        totalText.setText(String.format(getString(R.string.purchase_instance_total), count));
        totalPriceText.setText(String.format("%.2f", count * price));
    }

}
