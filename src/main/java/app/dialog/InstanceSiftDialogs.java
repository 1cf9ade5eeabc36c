/*
 * Builds a filter dialog with two linked lists, one for instance groups and one for instance
 * statuses, and returns the chosen pair through SiftConfirmListener. Callers preset the dialog
 * through the chainable setters setGroups, setSelectedGroup, setStatusFilter and
 * setConfirmListener. In onClick, confirm reports the selected group and status and closes the
 * dialog. Reset clears both selections and refills the status list with zero counts, and close
 * simply dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import adapter.InstanceSiftAdapter;
import adapter.SiftAdapter;
import base.BaseDialog;
import app.fragment.SiftConfirmListener;
import app.style.DialogStyle;

import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceGroupData;

import java.util.ArrayList;
import java.util.List;

public class InstanceSiftDialogs {

    public static final class InstanceSiftDialog extends BaseDialog.Builder<InstanceSiftDialog> {

        public final RecyclerView groupList;
        public final RecyclerView stateList;
        public final AppCompatTextView groupTitle;
        public final SiftAdapter statusAdapter;
        public final InstanceSiftAdapter groupAdapter;
        public LifecycleOwner lifecycleOwner;
        public SiftConfirmListener confirmListener;

        public InstanceSiftDialog(Context activity, LifecycleOwner lifecycleOwner) {
            super(activity);
            this.lifecycleOwner = lifecycleOwner;
            setContentView(R.layout.instance_sift_dialog);
            setAnimStyle(DialogStyle.DEFAULT_ANIM);

            this.groupList = findViewById(R.id.rv_group_list);
            this.stateList = findViewById(R.id.rv_instance_state_list);
            this.groupTitle = findViewById(R.id.tv_group_title);
            this.statusAdapter = new SiftAdapter(context);
            // The group adapter is given the status adapter, which ties the two lists together.
            this.groupAdapter = new InstanceSiftAdapter(context, this.statusAdapter, lifecycleOwner);
            this.groupList.setAdapter(this.groupAdapter);
            this.stateList.setAdapter(this.statusAdapter);

            // Click handling is registered by view id, which is why onClick compares ids rather
            // than view references.
            setOnClickListener(this, R.id.iv_sift_close, R.id.tv_reset, R.id.tv_confirm);
        }

        /**
         * Even when groups is null or empty, the adapter still receives one named entry. The title
         * is formatted with the adapter's count, so with the fallback entry it reflects that
         * single group.
         */
        public InstanceSiftDialog setGroups(List<InstanceGroupData> groups) {
            // Fall back to a single default group when none are given
            if (groups == null || groups.isEmpty()) {
                groups = new ArrayList<>();
                InstanceGroupData data = new InstanceGroupData();
                data.setGroupName("默认分组");
                groups.add(data);
            }
            this.groupAdapter.setData(groups);
            this.groupTitle.setText(this.getString(R.string.instance_group_count, this.groupAdapter.getCount()));
            return this;
        }

        /**
         * Preselects a group in the adapter so the dialog opens showing the current filter.
         */
        public InstanceSiftDialog setSelectedGroup(InstanceGroupData group) {
            this.groupAdapter.selectGroup(group);
            return this;
        }

        /**
         * Preselects a status entry by its integer index in the status adapter.
         */
        public InstanceSiftDialog setStatusFilter(int filter) {
            this.statusAdapter.select(filter);
            return this;
        }

        public InstanceSiftDialog setConfirmListener(SiftConfirmListener listener) {
            this.confirmListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            // Close dismisses the dialog without calling the confirm listener, so the caller sees
            // no change.
            int id = view.getId();
            if (id != R.id.iv_sift_close) {
                if (id == R.id.tv_confirm) {
                    // Passes the adapters' current selections straight to the listener, then
                    // closes the dialog.
                    this.confirmListener.onConfirm(this.groupAdapter.getSelectedGroup(), this.statusAdapter.getSelection());
                    this.dismiss();
                } else if (id == R.id.tv_reset) {
                    // Reset leaves the dialog open. It clears both selections and replaces the
                    // status labels with zero-count versions from buildStatusLabels.
                    this.statusAdapter.clearSelection();
                    this.groupAdapter.clearSelection();
                    this.statusAdapter.setData(buildStatusLabels());
                }
            } else {
                dismiss();
            }
        }

        // Status labels with zero counts, used when the filter is reset
        public final List<String> buildStatusLabels() {
            // Each of the four status string resources is formatted with a count of 0, giving one
            // label per status in resource order 0 to 3.
            List<String> result = new ArrayList<>();
            result.add(String.format(getString(R.string.instance_status_0), 0));
            result.add(String.format(getString(R.string.instance_status_1), 0));
            result.add(String.format(getString(R.string.instance_status_2), 0));
            result.add(String.format(getString(R.string.instance_status_3), 0));
            return result;
        }
    }
}
