/*
 * Reuses BulkOperationsActivity's selection screen with type 1001 and renames its action button. A
 * click asks for the recipient's phone number in an InputDialog, checks it, and sends the selected
 * phones' channel list with that number through InstanceUtil.transferInstance. After a 200 reply
 * it redirects home with a delay.
 */
package com.vellara.ysj.ui.activity;

import android.view.View;

import app.dialog.InputDialog;

import com.vellara.ysj.R;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.util.InstanceUtil;

import callback.HttpCallback;

import java.util.regex.Pattern;

/**
 *    desc   : 转让云手机：选择自己的云手机（共享的不可选），转给另一个手机号的账号
 */
public class TransferActivity extends BulkOperationsActivity {

    @Override
    public void initData() {
        // 1001: only own phones (auth "0") can be picked
        getIntent().putExtra("type", 1001);
        super.initData();
        // operationButton is written only after super.initData has run.
        operationButton.setText("转让");
    }

    @Override
    public void onClick(View view) {
        // With nothing selected the dialog is never opened.
        if (selectedInstances.isEmpty()) {
            toast("请选择云手机");
            return;
        }
        InputDialog.InputDialogBuilder builder = new InputDialog.InputDialogBuilder(this).setHintText("请输入对方手机号");
        builder.titleView.setText("转让");
        builder.setCancel(getString(R.string.common_cancel)).listener = (dialog, phone) -> {
            // The number must be 11 digits, starting with 1 and then 3 to 9: 13812345678 passes,
            // while 12812345678 or a 10-digit number fails and sends nothing.
            if (!Pattern.matches("^(1[3-9]\\d{9})$", phone)) {
                toast(R.string.common_phone_input_error);
                return;
            }
            InstanceUtil.transferInstance(this, buildChannelList(), phone, new HttpCallback<HttpData<Void>>(this) {
                @Override
                public void onSucceed(HttpData<Void> data) {
                    // Any code other than 200 shows the server's message and stays on the screen.
                    if (data.getCode() != 200) {
                        toast(data.getMessage());
                        return;
                    }
                    toast("转让成功");
                    redirectHomeDelayed();
                }
            });
        };
        builder.show();
    }
}
