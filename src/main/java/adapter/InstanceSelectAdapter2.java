/*
 * Lists instances for selection, each shown by name, or by code when the name is empty, with a
 * grade icon drawn to the left of the text. The adapter registers itself as its own click listener
 * and hands the whole data list plus the clicked position to the listener given at construction.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;

import java.util.ArrayList;

import common.BaseListAdapter;
import base.BaseRecyclerAdapter;
import app.listener.InstanceSelectListener;

public class InstanceSelectAdapter2 extends BaseListAdapter<InstanceData>
        implements BaseRecyclerAdapter.OnItemClickListener {

    private InstanceSelectListener listener;

    public InstanceSelectAdapter2(Context context, InstanceSelectListener listener) {
        super(context);
        this.listener = listener;
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // The stored list must be an ArrayList, otherwise this cast throws ClassCastException.
        listener.onSelected((ArrayList<InstanceData>) getData(), position);
    }

    @NonNull
    @Override
    public SelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectViewHolder();
    }

    @Override
    public int getItemCount() {
        // Item count follows the base adapter's stored data.
        return getCount();
    }

    private final class SelectViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {

        private final DrawableTextView idText = findViewById(R.id.tv_instance_id);

        private SelectViewHolder() {
            super(R.layout.instance_play_select_item);
        }

        @Override
        public void onBindView(int position) {
            InstanceData data = getItem(position);
            // Falls back to the instance code when no name is set.
            String instanceName = TextUtils.isEmpty(data.getName()) ? data.getJzyCode() : data.getName();
            idText.setText(instanceName);
            setGradeIcon(data.getInstanceGrade());
        }

        private void setGradeIcon(String grade) {
            // grade 5-VIP 2-GVIP 3-SVIP 4-KVIP 6-FVIP
            Drawable drawable = null;
            switch (grade) {
                case "2":
                    drawable = getDrawable(R.drawable.gvip_ic);
                    break;
                case "3":
                    drawable = getDrawable(R.drawable.svip_ic);
                    break;
                case "4":
                    drawable = getDrawable(R.drawable.kvip_ic);
                    break;
                case "5":
                    drawable = getDrawable(R.drawable.vip_ic);
                    break;
                case "6":
                    drawable = getDrawable(R.drawable.fvip_ic);
                    break;
                default:
                    drawable = getDrawable(R.drawable.vip_ic_small);
                    break;
            }
            if (drawable != null) {
                // setCompoundDrawables draws with the bounds as given, so they are set to the
                // intrinsic size first or the icon would not show.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            idText.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
