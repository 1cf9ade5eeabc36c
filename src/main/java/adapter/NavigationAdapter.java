/*
 * Drives a single row of navigation tabs, one NavigationItem per entry, with one selected position
 * that starts at 0. A tap on another tab selects it directly when no SelectionListener is set, and
 * otherwise only if canSelect returns true. A refused tap changes nothing. Every change calls
 * notifyDataSetChanged, so all holders rebind and mark their icon and title selected or not.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;

import base.BaseRecyclerAdapter;
import common.BaseListAdapter;

/**
 * Uses the raw BaseListAdapter, so every item must be a NavigationItem, since onBindView casts to
 * it.
 */
public final class NavigationAdapter extends BaseListAdapter implements BaseRecyclerAdapter.OnItemClickListener {
    public int selectedPosition = 0; // 当前选中的位置
    @Nullable
    public SelectionListener listener;

    public NavigationAdapter(Context context) {
        super(context);
        setOnItemClickListener(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NavigationHolder();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Tapping the tab that is already selected does nothing, and the listener is not
        // consulted.
        if (selectedPosition == position) {
            return;
        }
        if (listener == null) {
            selectedPosition = position;
            notifyDataSetChanged();
            return;
        }
        if (listener.canSelect(position)) {
            selectedPosition = position;
            notifyDataSetChanged();
            return;
        }

    }

    public static class NavigationItem {

        public final Drawable icon;
        public final String title;

        public NavigationItem(String title, Drawable icon) {
            this.title = title;
            this.icon = icon;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Lets the owner veto a tap. It is consulted only from onItemClick, not from setSelection.
     */
    public interface SelectionListener {
        boolean canSelect(int position);
    }

    public final class NavigationHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {

        public final ImageView iconView;
        public final TextView titleView;

        public NavigationHolder() {
            super(R.layout.home_navigation_item);
            iconView = findViewById(R.id.iv_home_navigation_icon);
            titleView = findViewById(R.id.tv_home_navigation_title);
        }

        @Override
        public void onBindView(final int position) {
            NavigationItem navigationItem = (NavigationItem) getItem(position);
            iconView.setImageDrawable(navigationItem.getIcon());
            titleView.setText(navigationItem.getTitle());
            iconView.setSelected(selectedPosition == position);
            titleView.setSelected(selectedPosition == position);

        }
    }

    /**
     * Sets the selection with no range check and no listener approval.
     */
    public void setSelection(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    public int getSelection() {
        return selectedPosition;
    }

    public void setListener(@Nullable SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // The span count equals getCount() at the time this runs, which puts every item in one
        // row. GridLayoutManager rejects a span count below 1, so items must be present by then.
        return new GridLayoutManager(context,getCount(),RecyclerView.VERTICAL,false);
    }
}
