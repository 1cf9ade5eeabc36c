/*
 * Shows an action menu for one cloud instance. bind fills the header with the instance's name,
 * code and remaining validity, and derives owner and authorized flags from its auth value. onClick
 * turns each menu row into an integer action code. That code goes to the ResultCallback with the
 * instance code, an optional name and the instance source. bind must run before any click is
 * handled, because onClick reads the bound instance first; the close icon and copy button act
 * locally.
 */
package app.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import base.BaseDialog;
import app.fragment.ResultCallback;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;
import toast.ToastUtil;
import app.style.DialogStyle;

import java.sql.Timestamp;

public class InstanceMenuDialog {

    public static final class InstanceMenuBuilder
            extends BaseDialog.Builder<InstanceMenuBuilder> {

        private final LinearLayout menuRestart; // 重启
        private final LinearLayout menuFeedback;
        private final LinearLayout menuResetDevice;
        private final LinearLayout menuUpload;
        private final LinearLayout menuRename;
        private final LinearLayout menuScreenshot;
        private final LinearLayout menuSwitchCloud;
        private final LinearLayout menuCancelShare;
        private final LinearLayout placeholder;

        private final ImageView closeIcon;
        private final AppCompatTextView copyButton;
        private final AppCompatTextView nameText;
        private final AppCompatTextView timeText;
        private final AppCompatTextView idText;
        private InstanceData instance;
        /**
         * Both flags start as true and are overwritten on every bind; an auth value other than "1"
         * or "2" leaves both false.
         */
        private boolean isOwner = true;
        private boolean isAuthorized = true;
        /**
         * Receives the codes 0 to 7 chosen in onClick, the instance code, a name only for rename,
         * and the source.
         */
        private ResultCallback callback;

        public InstanceMenuBuilder(Context context, ResultCallback callback) {
            super(context);
            this.callback = callback;
            setContentView(R.layout.instance_menu_dialog);
            setStyle(DialogStyle.DEFAULT);
            menuRestart = findViewById(R.id.ll_chongqi);
            menuResetDevice = findViewById(R.id.ll_reset_device);
            menuUpload = findViewById(R.id.ll_upload);
            menuRename = findViewById(R.id.ll_gaiming);
            menuFeedback = findViewById(R.id.ll_yijianxinji);
            menuScreenshot = findViewById(R.id.ll_screentshot);
            menuSwitchCloud = findViewById(R.id.ll_genghuanyunji);
            menuCancelShare = findViewById(R.id.ll_cancel_share);
            placeholder = findViewById(R.id.ll_placeholder);
            closeIcon = findViewById(R.id.iv_menu_close);
            nameText = findViewById(R.id.tv_instance_name);
            timeText = findViewById(R.id.tv_instance_time);
            idText = findViewById(R.id.tv_copy_instance_id);
            copyButton = findViewById(R.id.tv_copy);
            // Registers this builder for every menu row plus the close icon and copy button; the
            // placeholder and text views get no listener.
            setOnClickListener(this, menuRestart
                    , menuResetDevice
                    , menuUpload
                    , menuRename
                    , menuFeedback
                    , closeIcon
                    , copyButton
                    , menuScreenshot
                    , menuSwitchCloud
                    , menuCancelShare);

        }

        public InstanceMenuBuilder bind(InstanceData instance) {
            this.instance = instance;
            // Falls back to the instance code when the name is empty, so the header, and with it
            // the rename action, always carries some text.
            nameText.setText(TextUtils.isEmpty(instance.getName()) ? this.instance.getJzyCode() : instance.getName());
            idText.setText(String.format(getString(R.string.instance_copy_id), this.instance.getJzyCode()));
            // Timestamp.valueOf accepts only the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
            // IllegalArgumentException for any other expire-time string.
            Timestamp timestamp = Timestamp.valueOf(instance.getExpireTime());
            long dif = timestamp.getTime() - System.currentTimeMillis();
            String time = "";
            // When the expiry is now or already past, the validity line stays empty.
            if (dif > 0) {
                // Splits the remaining milliseconds into whole days and leftover hours. For dif =
                // 90,000,000 ms, days = 90,000,000 / 86,400,000 = 1 and hours = 25 − 24 × 1 = 1.
                time = String.format(getString(R.string.instance_valid_time), String.valueOf(dif / (24 * 60 * 60 * 1000)), String.valueOf((dif / (60 * 60 * 1000)) - 24 * (dif / (24 * 60 * 60 * 1000))));
            }
            timeText.setText(time);
            isOwner = TextUtils.equals("1", instance.getAuth());
            isAuthorized = TextUtils.equals("2", instance.getAuth());
            // Only owners see the cancel-share row; everyone else sees the placeholder in its
            // place, so exactly one of the two is visible.
            menuCancelShare.setVisibility(isOwner ? View.VISIBLE : View.GONE);
            placeholder.setVisibility(isOwner ? View.GONE : View.VISIBLE);
            return this;
        }

        @Override
        public void onClick(View v) {
            String jzyCode = instance.getJzyCode();
            // The source travels unchanged with every callback code.
            int source = instance.getSource();
            if (v == closeIcon) {
                dismiss();
            } else if (v == copyButton) {
                // Copies the instance code as plain text and leaves the menu open.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", jzyCode);
                cmb.setPrimaryClip(mClipData);
                ToastUtil.show("云号复制成功");
            } else if (v == menuRestart) {
                // Restart, upload, feedback, screenshot and cancel-share send codes 0, 2, 4, 5 and
                // 7 with no permission check and a null name, then close the menu.
                callback.onCallback(0, jzyCode,null, source);
                dismiss();
            } else if (v == menuResetDevice) {
                // Authorized instances get only the toast here and the menu stays open; rename and
                // cloud switching apply the same check before sending codes 3 and 6.
                if (isAuthorized) {
                    ToastUtil.show(getString(R.string.authorized_tips));
                    return;
                }
                callback.onCallback(1, jzyCode, null ,source);
                dismiss();
            } else if (v == menuUpload) {
                callback.onCallback(2, jzyCode,null, source);
                dismiss();
            } else if (v == menuRename) {
                if (isAuthorized) {
                    ToastUtil.show(getString(R.string.authorized_tips));
                    return;
                }
                // Sends the name as currently displayed, which is the instance code when the
                // stored name was empty.
                callback.onCallback(3, jzyCode, nameText.getText().toString(), source);
                dismiss();
            } else if (v == menuFeedback) {
                callback.onCallback(4, jzyCode, null ,source);
                dismiss();
            } else if (v == menuScreenshot) {
                callback.onCallback(5, jzyCode, null, source);
                dismiss();
            } else if (v == menuSwitchCloud) {
                if (isAuthorized) {
                    ToastUtil.show(getString(R.string.authorized_tips));
                    return;
                }
                callback.onCallback(6, jzyCode, null, source);
                dismiss();
            } else if (v == menuCancelShare) {
                callback.onCallback(7, jzyCode, null, source);
                dismiss();
            }
        }
    }
}
