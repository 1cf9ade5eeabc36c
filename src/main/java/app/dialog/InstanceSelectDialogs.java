/*
 * Shows a bottom-sheet list of instance groups and passes the picked item to an
 * InstanceSelectListener. The adapter's item callback goes to onItemSelected, which forwards the
 * data and index and then closes the dialog. The list contents are supplied after construction
 * through setInstances.
 */
package app.dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import adapter.InstancePlayGroupAdapter;
import base.BaseDialog;
import app.listener.InstanceSelectListener;
import app.style.DialogStyle;

import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceGroupData;

import java.util.ArrayList;
import java.util.List;

// --- Instance select dialog ---

public class InstanceSelectDialogs {

    public static final class InstanceSelectDialog extends BaseDialog.Builder<InstanceSelectDialog> {
        public final RecyclerView instanceList;
        public LifecycleOwner lifecycleOwner;
        public InstanceSelectListener listener;
        public InstancePlayGroupAdapter adapter;

        /**
         * The listener is stored before the adapter is created, so any selection made through the
         * adapter's callback already has a listener to reach.
         */
        public InstanceSelectDialog(Context context, InstanceSelectListener listener, LifecycleOwner lifecycleOwner) {
            super(context);
            this.listener = listener;
            this.lifecycleOwner = lifecycleOwner;
            setContentView(R.layout.instance_play_select_dialog);
            setAnimStyle(DialogStyle.DEFAULT_ANIM);
            // 80 == Gravity.BOTTOM
            setGravity(80);
            this.instanceList = findViewById(R.id.rv_instance_select_list);
            // The adapter receives the lifecycle owner as well as a callback that routes each
            // selection to onItemSelected.
            this.instanceList.setAdapter(this.adapter = new InstancePlayGroupAdapter(this.context, (data, index) -> onItemSelected(data, index), lifecycleOwner));
            this.instanceList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                }
            });
        }

        public InstanceSelectDialog setInstances(List<InstanceGroupData> instances) {
            this.adapter.setData(instances);
            // The view cache size follows the item count minus four; for example, 10 items give a
            // cache of 6 views.
            this.instanceList.setItemViewCacheSize(this.adapter.getCount() - 4);
            return this;
        }

        /**
         * Forwards the adapter's data list and index unchanged, then closes the dialog, so exactly
         * one selection is reported per opening.
         */
        private void onItemSelected(ArrayList data, int index) {
            listener.onSelected(data, index);
            dismiss();
        }
    }
}
