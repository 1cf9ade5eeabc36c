/*
 * Shows a bottom-sheet menu of instance play controls and reports each choice as a pair of
 * integers through InstancePlayMenuListener.onMenuAction. The constructor binds the views and
 * reads the stored settings from the MMKV store to set the resolution highlight and the two switch
 * states. Taps on the registered views go through onClick, and toggles go through onSwitchChanged.
 * Most actions then close the dialog, and onDismiss reads the resolution highlight from the store
 * again.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import base.BaseDialog;
import app.listener.InstancePlayMenuListener;
import app.style.DialogStyle;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.vellara.widget.view.SwitchButton;
import com.vellara.ysj.R;
import com.tencent.mmkv.MMKV;

// --- Instance play menu dialog ---

public class InstancePlayMenus {

    /**
     * Builder-style dialog that implements the switch callback itself, so both switches report
     * their changes here.
     */
    public static final class PlayMenuDialog extends BaseDialog.Builder<PlayMenuDialog>
            implements SwitchButton.OnSwitchChangedListener {
        public final AppCompatTextView instanceNameView;
        public final SwitchButton modeSwitch;
        public final SwitchButton virtualKeySwitch;
        public final ImageView changeInstanceView;
        public final AppCompatTextView hdAutoView;
        public final AppCompatTextView hdFluencyView;
        public final AppCompatTextView hdHdtvView;
        public final AppCompatTextView hdLgView;
        public final ShapeLinearLayout resetLayout;
        public final ShapeLinearLayout uploadLayout;
        public final ShapeLinearLayout screenshotLayout;
        public final ShapeLinearLayout clipboardLayout;
        public final ShapeLinearLayout rebootLayout;
        public final ShapeLinearLayout quitLayout;
        /**
         * Settings store read for the resolution key "instance_hd" and the two switch keys; it
         * must be assigned before initialize runs.
         */
        public MMKV kvStore;
        /**
         * Receives every menu action; it is set through setListener after construction and used by
         * onClick, selectHd and onSwitchChanged.
         */
        public InstancePlayMenuListener listener;

        public PlayMenuDialog(Context context, MMKV kvStore) {
            super(context);
            setContentView(R.layout.instance_play_menu_dialog);
            setAnimStyle(DialogStyle.DEFAULT_ANIM);
            // 80 == Gravity.BOTTOM
            setGravity(80);
            this.kvStore = kvStore;

            // Views can only be looked up once setContentView has inflated the layout.
            this.instanceNameView = findViewById(R.id.tv_instance_name);
            this.changeInstanceView = findViewById(R.id.iv_change_instance);
            this.hdAutoView = findViewById(R.id.tv_hd_auto);
            this.hdFluencyView = findViewById(R.id.tv_hd_fluency);
            this.hdHdtvView = findViewById(R.id.tv_hd_hdtv);
            this.hdLgView = findViewById(R.id.tv_hd_lg);
            this.modeSwitch = findViewById(R.id.sb_mode);
            this.virtualKeySwitch = findViewById(R.id.sb_virtual_key);
            this.resetLayout = findViewById(R.id.sl_reset);
            this.uploadLayout = findViewById(R.id.sl_upload);
            this.screenshotLayout = findViewById(R.id.sl_screenshot);
            this.clipboardLayout = findViewById(R.id.sl_clipboard);
            this.rebootLayout = findViewById(R.id.sl_reboot);
            this.quitLayout = findViewById(R.id.sl_quit);
            // Runs after kvStore is assigned and every view is found, because both steps it
            // performs read the store and write to these views.
            initialize();
            // Registers the change-instance view, the four resolution options and the six action
            // rows, eleven views in total; the two switches are not listed because they report
            // through onSwitchChanged instead.
            setOnClickListener(this, this.changeInstanceView, this.hdAutoView, this.hdFluencyView, this.hdHdtvView, this.hdLgView,
                    this.resetLayout, this.uploadLayout, this.screenshotLayout, this.clipboardLayout, this.rebootLayout, this.quitLayout);
        }

        public PlayMenuDialog setTitle(String title) {
            this.instanceNameView.setText(title);
            return this;
        }

        public PlayMenuDialog setListener(InstancePlayMenuListener listener) {
            this.listener = listener;
            return this;
        }

        public final void initialize() {
            refreshHdColors();
            bindSwitches();
        }

        /**
         * Restores each switch from the store. The mode switch defaults to unchecked and the
         * virtual-key switch to checked when no value is stored.
         */
        public final void bindSwitches() {
            this.modeSwitch.setChecked(kvStore.decodeBool("instance_menu_mode", false), true);
            // The switch listener is assigned only after the stored state is applied, so during
            // construction the restore happens before this dialog is registered on the switch.
            this.modeSwitch.listener = this;
            this.virtualKeySwitch.setChecked(kvStore.decodeBool("instance_show_navigation_key", true), true);
            this.virtualKeySwitch.listener = this;
        }

        // Highlights the currently stored resolution option
        public final void refreshHdColors() {
            // Resets all four options to white, then colours only the stored one; this keeps a
            // single highlight even when the dialog is refreshed again.
            if (kvStore == null) return;
            this.hdAutoView.setTextColor(getResources().getColor(R.color.white));
            this.hdFluencyView.setTextColor(getResources().getColor(R.color.white));
            this.hdHdtvView.setTextColor(getResources().getColor(R.color.white));
            this.hdLgView.setTextColor(getResources().getColor(R.color.white));
            // With nothing stored, the default 2 highlights hdHdtvView.
            int hd = kvStore.decodeInt("instance_hd", 2);
            // A stored value outside 0 to 3 matches no case, so all four options stay white.
            switch (hd) {
                case 0:
                    this.hdAutoView.setTextColor(getResources().getColor(R.color.common_cancel_text_color));
                    break;
                case 1:
                    this.hdFluencyView.setTextColor(getResources().getColor(R.color.common_cancel_text_color));
                    break;
                case 2:
                    this.hdHdtvView.setTextColor(getResources().getColor(R.color.common_cancel_text_color));
                    break;
                case 3:
                    this.hdLgView.setTextColor(getResources().getColor(R.color.common_cancel_text_color));
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // Compares the clicked view by identity against each field. Every branch except the
            // resolution ones sends its own fixed code with 0 as the second argument and then
            // dismisses; for example, the reset row sends (3, 0).
            if (view == this.changeInstanceView) {
                listener.onMenuAction(9, 0);
                dismiss();
                return;
            }
            if (view == this.hdAutoView) {
                selectHd(0);
                return;
            }
            if (view == this.hdFluencyView) {
                selectHd(1);
                return;
            }
            if (view == this.hdHdtvView) {
                selectHd(2);
                return;
            }
            if (view == this.hdLgView) {
                selectHd(3);
                return;
            }
            if (view == this.resetLayout) {
                listener.onMenuAction(3, 0);
                dismiss();
                return;
            }
            if (view == this.uploadLayout) {
                listener.onMenuAction(4, 0);
                dismiss();
                return;
            }
            if (view == this.screenshotLayout) {
                listener.onMenuAction(5, 0);
                dismiss();
                return;
            }
            if (view == this.clipboardLayout) {
                listener.onMenuAction(6, 0);
                dismiss();
                return;
            }
            if (view == this.rebootLayout) {
                listener.onMenuAction(7, 0);
                dismiss();
                return;
            }
            if (view == this.quitLayout) {
                listener.onMenuAction(8, 0);
                dismiss();
            }
        }

        /**
         * All four resolution options share action code 0, and the chosen index 0 to 3 goes in the
         * second argument; for example, tapping hdLgView sends (0, 3).
         */
        public final void selectHd(int hd) {
            listener.onMenuAction(0, hd);
            dismiss();
        }

        @Override
        public void onDismiss() {
            // Reads "instance_hd" again on close, so any value written there while the dialog was
            // open is highlighted the next time it is shown.
            refreshHdColors();
            super.onDismiss();
        }

        @Override
        public void onSwitchChanged(SwitchButton button, boolean checkState) {
            // The mode switch sends code 1 and closes the menu. Any other switch, which here means
            // the virtual-key switch, sends code 2 and leaves the menu open. In both cases the
            // second argument is 1 for checked and 0 for unchecked.
            if (button.getId() == R.id.sb_mode) {
                if (checkState)
                    listener.onMenuAction(1, 1);
                else
                    listener.onMenuAction(1, 0);
                dismiss();
            } else {
                if (checkState)
                    listener.onMenuAction(2, 1);
                else
                    listener.onMenuAction(2, 0);
            }
        }
    }
}
