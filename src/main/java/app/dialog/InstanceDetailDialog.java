/*
 * Shows one cloud phone's name, code and remaining time in a centred dialog and offers two ways to
 * renew it. The constructor fills the views from the InstanceData once; a click on either renew
 * button opens the matching renewal screen with the instance as the "instance" extra, then closes
 * the dialog.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.ui.activity.RenewInstanceActivity;
import com.vellara.ysj.ui.activity.RenewInstanceByPointActivity;

import java.sql.Timestamp;

import anim.AnimAction;
import base.BaseDialog;

/**
 * 云手机详情：续费或积分续时的入口
 */
public final class InstanceDetailDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final InstanceData instance;

        public Builder(Context context, InstanceData instance) {
            super(context);
            this.instance = instance;
            setContentView(R.layout.instance_detail_dialog);
            setAnimStyle(AnimAction.ANIM_CENTER);
            setGravity(Gravity.CENTER);
            TextView nameView = findViewById(R.id.tv_instance_name);
            // Falls back to the code when the phone has no name.
            nameView.setText(TextUtils.isEmpty(instance.getName()) ? instance.getJzyCode() : instance.getName());
            TextView idView = findViewById(R.id.tv_instance_id);
            idView.setText(getString(R.string.instance_copy_id, instance.getJzyCode()));
            // Timestamp.valueOf needs the expire time in the form yyyy-[m]m-[d]d hh:mm:ss[.f...]
            // and throws IllegalArgumentException for any other text.
            long dif = Timestamp.valueOf(instance.getExpireTime()).getTime() - System.currentTimeMillis();
            // An expired phone leaves the time view with the text from its layout.
            if (dif > 0) {
                TextView timeView = findViewById(R.id.tv_instance_time);
                // Whole days, then the leftover hours: a dif of 90,000,000 ms gives 1 day, and
                // 90,000,000 / 3,600,000 = 25 hours, 25 % 24 = 1 hour.
                timeView.setText(getString(R.string.instance_valid_time, String.valueOf(dif / (24 * 60 * 60 * 1000)), String.valueOf(dif / (60 * 60 * 1000) % 24)));
            }
            setOnClickListener(this, R.id.tv_renew_pay, R.id.tv_renew_point);
        }

        @Override
        public void onClick(View view) {
            // Any id other than the pay button opens the point renewal; only these two buttons are
            // registered.
            Intent intent = new Intent(context, view.getId() == R.id.tv_renew_pay
                    ? RenewInstanceActivity.class : RenewInstanceByPointActivity.class);
            intent.putExtra("instance", instance);
            startActivity(intent);
            dismiss();
        }
    }
}
