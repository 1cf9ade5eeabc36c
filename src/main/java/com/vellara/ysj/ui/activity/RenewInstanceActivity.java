/*
 * Renews one existing instance: it shows the instance's name and remaining time, lists the
 * packages whose instance grade matches it, and creates a renewal order that opens PayActivity
 * with the returned order id. initData reads the "instance" extra, closes the screen if it is
 * missing, fills the views that initView looked up, wires PackageAdapter with handler and calls
 * loadPackages. The matching packages go to refreshPackageInfo, which fills the package title and
 * description, selects the first package and computes the total; later picks from the list arrive
 * through handler and change price and the price text.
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
import android.widget.TextView;

import adapter.PackageAdapter;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.R;
import com.vellara.ysj.http.api.CreateRenewOrderApi;
import com.vellara.ysj.http.api.GetPackListApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.PackageData;

import callback.HttpCallback;

import toast.ToastUtil;

import request.HttpPostRequest;
import request.HttpRequest;

import java.sql.Timestamp;
import java.util.ArrayList;

import okhttp3.Call;

import base.BaseActivity;

import androidx.annotation.NonNull;

public class RenewInstanceActivity extends BaseActivity implements TextWatcher {

    public TextView nameText, expireText;

    public TextView packageTitleText, packageDescText;

    public DrawableTextView totalText, totalPriceText;

    public AppCompatEditText countInput;

    /**
     * Quantity to renew; typed input and the + button are both limited by minCount, and
     * refreshTotal multiplies it by price.
     */
    public int count = 1;

    /**
     * Serves as the limit for both the + button and typed input, so with its value of 1 the
     * quantity stays at 1.
     */
    public final int minCount = 1;

    // 处理选中套餐的消息
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Code 100 carries the PackageData picked in PackageAdapter under "selectPackage";
            // only the price text is refreshed.
            if (msg.what == 100) {
                selectedPackage = (PackageData) msg.getData().getSerializable("selectPackage");
                price = selectedPackage.getCurrentPrice() / 100.0;
                totalPriceText.setText(String.format("%.2f", count * price));
            }
        }
    };

    public RecyclerView packageList;
    /**
     * Filled in loadPackages with only the packages whose grade equals the instance's grade.
     */
    public ArrayList<PackageData> packages = new ArrayList<>();


    public OrderDialogs.OrderDialogBuilder detailDialog;

    public PackageData selectedPackage;

    public double price;

    public InstanceData instance;

    public PackageAdapter packageAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.renew_instance_activity;
    }


    @Override
    public void initData() {
        // The instance to renew comes from the "instance" extra; without it the screen closes
        // before any view is filled or request sent.
        instance = (InstanceData) getSerializable("instance");
        if (null == instance) {
            toast("数据异常，请稍后重试");
            finish();
            return;
        }
        // An empty name falls back to the instance's JzyCode.
        nameText.setText(TextUtils.isEmpty(instance.getName()) ? instance.getJzyCode() : instance.getName());
        expireText.setText(formatExpireTime(instance.getExpireTime()));

        // The adapter gets handler so that tapping a package posts the code-100 message handled
        // above.
        packageAdapter = new PackageAdapter(this, handler);
        packageList.setAdapter(packageAdapter);
        loadPackages();
    }


    @Override
    public void initView() {
        nameText = findViewById(R.id.tv_instance_name);
        expireText = findViewById(R.id.tv_instance_time);

        packageTitleText = findViewById(R.id.tv_package_title);
        packageDescText = findViewById(R.id.tv_package_desc);

        totalText = findViewById(R.id.tv_total);
        totalPriceText = findViewById(R.id.tv_total_price);
        countInput = findViewById(R.id.et_mount);
        packageList = findViewById(R.id.rv_package_list);

        countInput.addTextChangedListener(this);

        setOnClickListener(R.id.btn_decrease,
                R.id.btn_increase,
                R.id.btn_purchase_confirm,
                R.id.dv_detail);
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty field leaves count unchanged.
        if (editable.toString().isEmpty()) return;
        count = Integer.parseInt(editable.toString());
        // A typed 5 sets count to 5, then setText("1") re-enters this method, sets count to 1 and
        // refreshes, so the field settles at 1.
        if (count > minCount) {
            countInput.setText(String.valueOf(minCount));
        }
        refreshTotal();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_decrease:
                // Decrease stops at 1; setText re-enters afterTextChanged to refresh the totals.
                if (count > 1) {
                    count--;
                    countInput.setText(String.valueOf(count));
                    countInput.clearFocus();
                }
                break;
            case R.id.btn_increase:
                // Increase only runs while count is below minCount.
                if (count < minCount) {
                    count++;
                    countInput.setText(String.valueOf(count));
                    countInput.clearFocus();
                }
                break;
            case R.id.btn_purchase_confirm:
                // Only a typed "0" can bring count below 1 here.
                if (count < 1) {
                    ToastUtil.show("请输入有效数量");
                    return;
                }
                if (null == selectedPackage) {
                    ToastUtil.show("未选择有效套餐，请选择后重试");
                    return;
                }
                HttpPostRequest request = new HttpPostRequest(this);
                // The renewal names exactly one instance by its source and JzyCode.
                ArrayList<InstanceChannelData> instanceChannelData = new ArrayList<>();
                instanceChannelData.add(new InstanceChannelData(instance.getSource(), instance.getJzyCode()));
                // Sends the selected package id, the quantity, pay type 1, order type 1 and the
                // instance list; on success the order id goes to PayActivity under "orderId".
                request = (HttpPostRequest) request.api(
                        new CreateRenewOrderApi()
                                .setPackageId(selectedPackage.getId())
                                .setQuantity(count)
                                .setPayType(1)
                                .setOrderType(1)
                                .setInstances(instanceChannelData));
                request.request(new HttpCallback<HttpData<CreateRenewOrderApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<CreateRenewOrderApi.Bean> bean) {
                        Intent intent = new Intent();
                        intent.setClass(RenewInstanceActivity.this.getContext(), PayActivity.class);
                        intent.putExtra("orderId", bean.getData().getOrderId());
                        RenewInstanceActivity.this.startActivity(intent);
                    }
                });
                break;
            case R.id.dv_detail:
                // Built once and reused, with the current package and quantity set before each
                // show.
                if (detailDialog == null) {
                    detailDialog = new OrderDialogs.OrderDialogBuilder(getActivity(), this);
                }
                if (null == selectedPackage) {
                    ToastUtil.show("未选择有效套餐，请选择后重试");
                    return;
                }
                detailDialog.setPackage(selectedPackage, count);
                detailDialog.show();
                break;
        }
    }

    public final void loadPackages() {
        HttpRequest request = new HttpRequest(this);
        request.api(new GetPackListApi()).request(new HttpCallback<GetPackListApi.Bean>(this) {
            @Override
            public void onStart(Call call) {
                RenewInstanceActivity.this.showDialog();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                RenewInstanceActivity.this.hideDialog();
            }

            @Override
            public void onSucceed(GetPackListApi.Bean bean) {
                // A null body, a non-200 code or no rows leaves packages and the displayed info
                // unchanged.
                if (null == bean) {
                    return;
                }
                if (bean.getCode() != 200) {
                    return;
                }

                if (null == bean.getRows() || bean.getRows().isEmpty()) {
                    return;
                }
                for (PackageData data : bean.getRows()) {
                    // Keeps only the rows matching the instance's grade, in response order.
                    if (TextUtils.equals(data.getInstanceGrade(), instance.getInstanceGrade())) {
                        packages.add(data);
                    }
                }
                refreshPackageInfo();
                RenewInstanceActivity.this.hideDialog();
            }
        });
    }

    public final String formatExpireTime(String formatTime) {
        String expireTime = "";
        // Timestamp.valueOf expects the yyyy-mm-dd hh:mm:ss[.f] form and throws
        // IllegalArgumentException for other text.
        Timestamp oracleTimestamp = Timestamp.valueOf(formatTime);
        long currentTime = System.currentTimeMillis();
        long targetTimestamp = oracleTimestamp.getTime();
        long timeDiff = targetTimestamp - currentTime;
        // A past or current expiry returns the empty string, leaving the field blank.
        if (timeDiff > 0) { // 确保是未来时间
            // A difference of 90,000,000 ms gives 1 day and 25 − 24 = 1 hour; the divisors are
            // ints, and 86,400,000 fits.
            long days = timeDiff / (1000 * 60 * 60 * 24);
            long hours = timeDiff / (1000 * 60 * 60) - days * 24;
            if (days > 0 || hours > 0) {
                expireTime = String.format(getString(R.string.instance_valid_time), String.valueOf(days), String.valueOf(hours));
            } else {
                // Under one hour only minutes are shown, e.g. 1,800,000 ms gives 30.
                long minutes = timeDiff / (1000 * 60);
                expireTime = String.format(getString(R.string.instance_valid_time_minutes), String.valueOf(minutes));
            }
        }
        return expireTime;
    }

    /**
     * 过滤字符串中的\u4e00-\u9fa5的字符
     */
    public final String stripChinese(String str) {
        // Removes each character in the U+4E00–U+9FA5 range, so "续费B2" becomes "B2".
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (!String.valueOf(c).matches("[\\u4e00-\\u9fa5]")) {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    public final void refreshPackageInfo() {
        // With no matching packages the title, description, list and selection stay empty.
        if (packages.isEmpty()) {
            return;
        }

        // The title and the description come from the first matching package only.
        packageTitleText.setText(String.format(getString(R.string.purchase_package_rights), stripChinese(packages.get(0).getName())));
        // 取描述中第一个段落的文字
        String desc = packages.get(0).getContentDesc();
        // Looks for the first '>' at index 3 or later: for "<p>Fast</p>" it is the final
        // character, so start falls back to just after "<p>" (3) and the result is "Fast"; for "<p
        // style=x>Fast</p>" it is at 10, before "</p>", so start is 11 and the result is again
        // "Fast".
        int start = desc.indexOf(">", 3);
        if (start == desc.length() - 1 || start > desc.indexOf("</p>")) {
            start = desc.indexOf("<p>") + 3;
        } else {
            start = start + 1;
        }
        int end = desc.indexOf("</p>");
        packageDescText.setText(desc.substring(start, end));

        packageAdapter.setData(packages);

        // The first matching package is the default selection until the user taps another in the
        // list.
        selectedPackage = packages.get(0);
        price = selectedPackage.getCurrentPrice() / 100.0;
        refreshTotal();

    }

    public final void refreshTotal() {
        // The quantity goes into the purchase_instance_total string and the total is count × price
        // with two decimals.
        totalText.setText(String.format(getString(R.string.purchase_instance_total), count));
        totalPriceText.setText(String.format("%.2f", count * price));
    }
}
