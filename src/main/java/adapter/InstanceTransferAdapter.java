/*
 * Lists instances for a transfer. Each row shows the instance's name, or its jzyCode when the name
 * is empty, with an icon for the instance grade on the left. Grades "2" to "6" each have their own
 * icon, and any other grade uses the small default icon.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;

import common.BaseListAdapter;
import androidx.annotation.NonNull;

/**
 * 转移实例列表Adapter
 */
public class InstanceTransferAdapter extends BaseListAdapter<InstanceData> {


    public InstanceTransferAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    @NonNull
    public TransferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TransferViewHolder();
    }


    public final class TransferViewHolder extends ViewHolder {
        private final DrawableTextView nameView;


        private TransferViewHolder() {
            super(R.layout.instance_transfer_item);
            nameView = findViewById(R.id.tv_instance_id);
        }


        @Override
        public void onBindView(int position) {
            InstanceData data = getItem(position);
            // TextUtils.isEmpty is true for both null and "", so either case falls back to the
            // code.
            nameView.setText(TextUtils.isEmpty(data.getName()) ? data.getJzyCode() : data.getName());
            applyGradeIcon(data.getInstanceGrade());
        }

        private void applyGradeIcon(String grade) {
            Drawable drawable;
            // The grade is compared as a string, so "6" and " 6" are different cases.
            switch (grade) {
                case "6":
                    drawable = getDrawable(R.drawable.fvip_ic);
                    break;
                case "5":
                    drawable = getDrawable(R.drawable.vip_ic);
                    break;
                case "4":
                    drawable = getDrawable(R.drawable.kvip_ic);
                    break;
                case "3":
                    drawable = getDrawable(R.drawable.svip_ic);
                    break;
                case "2":
                    drawable = getDrawable(R.drawable.gvip_ic);
                    break;
                default:
                    drawable = getDrawable(R.drawable.vip_ic_small);
            }
            // setCompoundDrawables draws a drawable using its current bounds. The bounds are set
            // to the intrinsic size here; without them the icon would not appear.
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), //设置边界
                        drawable.getIntrinsicHeight());
            }
            // The icon goes in the start slot, and any previous drawables in the other slots are
            // cleared.
            nameView.setCompoundDrawables(drawable, null, null, null);
        }


    }
}
