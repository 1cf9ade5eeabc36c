/*
 * Shows string options in a three-column grid with at most one selected position, or NO_POSITION
 * when none is selected. Taps and select() move the selection and refresh only the old and new
 * items. onBindView marks the container of the matching item as selected.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;

import base.BaseRecyclerAdapter;
import common.BaseListAdapter;

public class SiftAdapter extends BaseListAdapter<String>  implements BaseRecyclerAdapter.OnItemClickListener {
    /**
     * NO_POSITION (-1) means nothing is selected; getSelection returns it unchanged.
     */
    public int selectedPosition = RecyclerView.NO_POSITION; // 当前选中的位置

    public SiftAdapter(Context context) {
        super(context);
        setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // A first selection has no previous item to refresh. Tapping the item that is already
        // selected keeps it selected and simply rebinds it.
        if(selectedPosition==RecyclerView.NO_POSITION){
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        }else {
            int lastPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(lastPosition);
            notifyItemChanged(selectedPosition);
        }

    }

    @NonNull
    @Override
    public SiftHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SiftHolder();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new GridLayoutManager(context,3);
    }

    /**
     * 设置选中
     *
     * @param position 位置
     */
    public void select(int position) {
        // Positions out of range are ignored, and the current selection is left unchanged.
        if (position < 0 || position >= getCount()) {
            return;
        }
        int lastPosition = selectedPosition;
        selectedPosition = position;
        if (lastPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(lastPosition);
        }
        notifyItemChanged(position);
    }

    /**
     * 清除选中
     */
    public void clearSelection() {
        int lastPosition = selectedPosition;
        selectedPosition = RecyclerView.NO_POSITION; // 清除选中
        notifyItemChanged(lastPosition);
    }


    /**
     * 获取选中位置
     *
     * @return 位置
     */
    public int getSelection() {
        return selectedPosition;
    }

    public final class SiftHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {
        public final LinearLayout container;
        public final AppCompatTextView valueText;

        public SiftHolder() {
            super(R.layout.instance_sift_item);
            container = findViewById(R.id.ll_sift_item);
            valueText = findViewById(R.id.tv_value);
        }

        @Override
        public void onBindView(final int position) {
            // Selection shows through the container's selected state, and the text is the string
            // item itself.
            container.setSelected(selectedPosition == position);
            valueText.setText(getItem(position));
        }
    }
}
