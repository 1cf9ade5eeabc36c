/*
 * Builds the account screen from values cached in the MMKV store "account_cache": the avatar
 * through Glide, the nickname and the numeric id. It then sends taps on twelve views to other
 * screens, a support chat page, an update check or logout. initView must run before initData,
 * because initData writes into the views that initView looks up. checkForUpdate fetches the latest
 * version and hands it to showUpdateDialog. That method compares the version with the fixed build
 * version 1.1.30 and opens an UpdateDialog only when the server's version is newer. Logout empties
 * the same cache, removes the Authorization header and restarts at the verification-code login
 * screen.
 */
package app.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellara.ysj.R;
import com.vellara.ysj.http.api.LogoutApi;
import com.vellara.ysj.http.api.UpdateVersionApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.ui.activity.AboutActivity;
import com.vellara.ysj.ui.activity.ActivationCodeActivity;
import com.vellara.ysj.ui.activity.BrowserActivity;
import com.vellara.ysj.ui.activity.BulkOperationsActivity;
import com.vellara.ysj.ui.activity.HomeActivity;
import com.vellara.ysj.ui.activity.OrderActivity;
import com.vellara.ysj.ui.activity.PersonalDataActivity;
import com.vellara.ysj.ui.activity.PurchaseActivity;
import com.vellara.ysj.ui.activity.RenewalActivity;
import com.vellara.ysj.ui.activity.SignInActivity;
import com.vellara.ysj.ui.activity.TransferActivity;
import com.vellara.ysj.ui.activity.VerificationCodeLoginActivity;
import com.tencent.mmkv.MMKV;

import callback.HttpCallback;

import okhttp3.Call;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import base.BaseBindingFragment;

import app.dialog.UpdateDialog;

import com.bumptech.glide.Glide;

import manager.AppContext;
import request.HttpGetRequest;
import request.HttpPostRequest;
import config.HttpConfig;
import toast.ToastUtil;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public final class PersonalFragment extends BaseBindingFragment<HomeActivity> {

    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }

    public ImageView avatarView;
    public TextView nickNameView;
    public TextView userIdView;

    @Override
    public int getLayoutId() {
        return R.layout.personal_activity;
    }

    @Override
    public void initData() {
        // This is the same store that logout wipes with clearAll, so after logging out these reads
        // no longer find the old account's values.
        MMKV mmkv = MMKV.mmkvWithID("account_cache");
        String imagePath = mmkv.decodeString("account_user_avatar");
        String nickName = mmkv.decodeString("account_user_nickName");
        // The int id is turned into text so that it can fill the string placeholder in
        // account_id_title.
        String userId = String.valueOf(mmkv.decodeInt("account_user_id"));

        // CenterCrop runs before CircleCrop, so the image first fills a square and is then clipped
        // to a round shape rather than an oval. The placeholder drawable is shown while loading,
        // and the same drawable is shown if the load fails.
        Glide.with(super.getActivity())
                .load(imagePath)
                .placeholder(R.drawable.avatar_placeholder_ic)
                .error(R.drawable.avatar_placeholder_ic)
                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                .into(avatarView);
        nickNameView.setText(nickName);
        userIdView.setText(String.format(getString(R.string.account_id_title), userId));
    }

    @Override
    public void initView() {
        avatarView = findViewById(R.id.iv_personal_avatar);
        nickNameView = findViewById(R.id.tv_user_nick_name);
        userIdView = findViewById(R.id.tv_user_id);
        // Registers this fragment for all twelve ids; each one has a matching case in onClick.
        setOnClickListener(this, R.id.ll_personal_data, R.id.ll_purchase_device, R.id.ll_renew_device, R.id.ll_sign_in,
                R.id.ll_transaction_history, R.id.sb_activation_code, R.id.sb_transfer, R.id.sb_share,
                R.id.sb_about_us, R.id.btn_quit, R.id.lv_kefu, R.id.sb_update);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Arrow cases do not fall through, so each tap runs only its own branch.
        switch (view.getId()) {
            case R.id.ll_personal_data -> {
                startActivity(PersonalDataActivity.class);
            }
            case R.id.ll_purchase_device -> {
                startActivity(PurchaseActivity.class);
            }
            case R.id.ll_renew_device -> {
                startActivity(RenewalActivity.class);
            }
            case R.id.ll_sign_in -> {
                startActivity(SignInActivity.class);
            }
            case R.id.ll_transaction_history -> {
                startActivity(OrderActivity.class);
            }
            case R.id.lv_kefu -> {
                BrowserActivity.start(super.getContext(),
                        "https://kf-resource.shengxunwei.com/WebChat/WebChat.html?siteCode=YOUR_SITE_CODE");
            }
            case R.id.sb_activation_code -> {
                startActivity(ActivationCodeActivity.class);
            }
            case R.id.sb_about_us -> {
                startActivity(AboutActivity.class);
            }
            case R.id.sb_update -> {
                checkForUpdate();
            }
            case R.id.sb_transfer -> {
                startActivity(new Intent(super.getActivity(), TransferActivity.class), null);
            }
            case R.id.sb_share -> {
                Intent intent = new Intent(super.getActivity(), BulkOperationsActivity.class);
                // Passes the integer extra "type" set to 5 for BulkOperationsActivity to read.
                intent.putExtra("type", 5);
                startActivity(intent, null);
            }
            // The logout request is built with the "Authorization" entry, which is dropped with
            // the cache right after it is sent; the login screen opens without waiting for it,
            // and the callbacks below do nothing with its result.
            case R.id.btn_quit -> {
                MMKV mmkv = MMKV.mmkvWithID("account_cache");
                ((HttpPostRequest) (new HttpPostRequest(this))
                        .api(new LogoutApi()))
                        .request(new HttpCallback<HttpData<Void>>(this) {

                            @Override
                            public void onSucceed(HttpData<Void> result) {

                            }

                            @Override
                            public void onStart(Call call) {

                            }

                            @Override
                            public void onFail(Exception e) {

                            }
                        });
                // Removes every key in the store, including the avatar, nickname and id that
                // initData reads.
                mmkv.clearAll();
                HttpConfig.getInstance().removeHeader("Authorization");
                startActivity(VerificationCodeLoginActivity.class);
                // Runs after the login screen has been started and passes that screen's class to
                // finishAllActivities.
                AppContext.getInstance().finishAllActivities(VerificationCodeLoginActivity.class);
            }
        }
    }

    /**
     * Sends a GET request for the "android" client type. A null response or null data gives the
     * "already the latest version" toast, a failure gives a network-error toast, and any other
     * result goes to showUpdateDialog.
     */
    public final void checkForUpdate() {
        HttpGetRequest request = new HttpGetRequest(this);
        ((HttpGetRequest) request.api(new UpdateVersionApi().setClientType("android")))
                .request(new HttpCallback<HttpData<UpdateVersionApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<UpdateVersionApi.Bean> result) {
                        if (result == null) {
                            ToastUtil.show("已是最新版本");
                            return;
                        }
                        if (result.getData() == null) {
                            ToastUtil.show("已是最新版本");
                            return;
                        }
                        PersonalFragment.this.showUpdateDialog(result.getData());
                    }

                    @Override
                    public void onFail(Exception e) {
                        ToastUtil.show("网络异常，请稍后重试");
                    }

                    @Override
                    public void onStart(Call call) {
                        PersonalFragment.this.hideDialog();
                    }
                });
    }

    /**
     * versionNO must hold a "-" followed by a dotted number, or split or parseInt throws. It is
     * compared part by part with this build's 1.1.30, so 2.0.0 is newer and 1.1.30 is not.
     */
    public final void showUpdateDialog(UpdateVersionApi.Bean data) {
        // For "v-2.0.0" the split gives ["v", "2.0.0"], so version is "2.0.0". Anything after a
        // second "-" is dropped, so "a-1.2-beta" gives "1.2".
        String version = data.getVersionNO().split("-")[1];
        String[] parts = version.split("\\."), current = "1.1.30".split("\\.");
        int order = 0;
        for (int i = 0; order == 0 && i < Math.max(parts.length, current.length); i++) {
            order = Integer.compare(i < parts.length ? Integer.parseInt(parts[i]) : 0, i < current.length ? Integer.parseInt(current[i]) : 0);
        }
        // An equal version or an older one shows the same toast as having no data, and no dialog
        // opens.
        if (order <= 0) {
            ToastUtil.show("已是最新版本");
            return;
        }
        // 创建更新对话框
        UpdateDialog.UpdateDialogBuilder builder = new UpdateDialog.UpdateDialogBuilder(super.getContext());
        // The title shows only the numeric part, for example "2.0.0", not the full versionNO.
        builder.setTitleText(version);
        builder = builder
                .setForceUpdate(false)
                .setContentText(TextUtils.isEmpty(data.getUpdateLog()) ? "修复Bug\n优化用户体验" : data.getUpdateLog().replace(" ", "\n"));
        builder.setUrl(data.getUploadUrl());
        builder.setFileName(data.getUploadUrl());
        builder.show();
    }
}
