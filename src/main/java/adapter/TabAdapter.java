/*
 * Renders a row of string tabs with one selected index, in either a plain design style or a
 * sliding style whose title grows when selected. With stretch on, tabs sit in a grid whose span
 * count equals the tab count, so they share the width equally, and a data observer rebuilds that
 * layout manager when items change. With stretch off, tabs scroll in a horizontal list. Clicks
 * change the selection, which a TabSelectListener can veto. Each holder redraws its title,
 * underline and text size from selectedIndex on bind.
 */
package adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;

import base.BaseRecyclerAdapter;
import common.BaseListAdapter;

public final class TabAdapter extends BaseListAdapter<String> implements BaseRecyclerAdapter.OnItemClickListener {

    public static final int TYPE_DESIGN = 1;
    public static final int TYPE_SLIDING = 2;

    /**
     * Returned for every position, so all tabs use one holder kind. It must be TYPE_DESIGN or
     * TYPE_SLIDING, or onCreateViewHolder throws.
     */
    public final int viewType;
    /**
     * When true, tabs split the width evenly in a grid and each item fills its cell. When false,
     * they keep their own width in a horizontal list.
     */
    public final boolean stretch;
    public int selectedIndex = 0;
    @Nullable
    public TabSelectListener tabListener;

    public TabAdapter(Context context) {
        this(context, TYPE_DESIGN, true);
    }

    public TabAdapter(Context context, int viewType, boolean stretch) {
        super(context);
        this.viewType = viewType;
        this.stretch = stretch;
        setOnItemClickListener(this);
        // Registered in the constructor so the span count follows the item count from the first
        // data change on.
        registerAdapterDataObserver(new TabDataObserver());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Refreshes only the old and new tabs. Those notifications reach the observer's empty
     * onItemRangeChanged, so, unlike a click, they do not rebuild the layout manager. Setting the
     * current index does nothing.
     */
    public void setSelectedIndex(int index) {
        if (this.selectedIndex == index) {
            return;
        }
        notifyItemChanged(this.selectedIndex);
        this.selectedIndex = index;
        notifyItemChanged(this.selectedIndex);
    }

    public void setTabListener(@Nullable TabSelectListener listener) {
        this.tabListener = listener;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Span count equals the tab count, but at least 1, because GridLayoutManager rejects a
        // span count below 1. For example, 4 tabs give one row of 4 columns.
        return stretch ? new GridLayoutManager(context, Math.max(getCount(), 1), RecyclerView.VERTICAL, false) : new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // With no item animator, notifyItemChanged rebinds the tab in place instead of running the
        // default change animation.
        recyclerView.setItemAnimator(null);
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @NonNull
    @Override
    public BaseRecyclerAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_DESIGN:
                return new TabViewHolder();
            case TYPE_SLIDING:
                return new SlidingTabViewHolder();
        }
        throw new IllegalArgumentException("are you ok?");
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Clicking the already selected tab does nothing and does not consult the listener.
        if (selectedIndex == position) {
            return;
        }
        if (tabListener == null) {
            selectedIndex = position;
            notifyDataSetChanged();
            return;
        }

        // The listener accepts the change by returning true; false keeps the old tab.
        // notifyDataSetChanged also reaches the observer's onChanged, so in stretch mode every
        // accepted click rebuilds the grid layout manager.
        if (tabListener.interceptTabSelect(recyclerView, position)) {
            selectedIndex = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the stretch grid's span count and the selected index in step with resets, inserts and
     * removals. Changes and moves in place affect neither and are ignored.
     */
    public final class TabDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            refreshLayout();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshLayout();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshLayout();
            // A selection after the removed range shifts down by itemCount; a removed selection
            // moves to the tab now at positionStart, or the last tab if none follows.
            if (selectedIndex >= positionStart + itemCount) {
                // Example with five tabs: selected 4, removing positions 1 and 2 (start 1, count
                // 2) moves the selection to 2. No notify is needed, since the same tab stays
                // selected.
                selectedIndex -= itemCount;
            } else if (selectedIndex >= positionStart) {
                // Example with five tabs: selected 4, removing only position 4 leaves four tabs
                // and selects min(4, 3) = 3. That tab is refreshed to show its new selected state.
                selectedIndex = Math.max(Math.min(positionStart, getCount() - 1), 0);
                notifyItemChanged(selectedIndex);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }

        /**
         * Skipped when not stretched, because the horizontal list has no span count. Also skipped
         * while getRecyclerView returns null.
         */
        public final void refreshLayout() {
            if (!stretch) {
                return;
            }
            if (getRecyclerView() == null) {
                return;
            }
            getRecyclerView().setLayoutManager(createLayoutManager(getContext()));
        }
    }

    public interface TabSelectListener {

        /**
         * Called before a click changes the selection. Return true to accept the new tab.
         */
        boolean interceptTabSelect(RecyclerView recyclerView, int position);
    }

    public final class TabViewHolder extends ViewHolder {

        public final TextView titleText;
        public final View line;

        public TabViewHolder() {
            super(R.layout.tab_item_design);
            titleText = findViewById(R.id.tv_tab_design_title);
            line = findViewById(R.id.v_tab_design_line);
            // In a stretched grid, the item is widened to fill its cell so the evenly split widths
            // actually show.
            if (!stretch) {
                return;
            }
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setLayoutParams(params);
        }

        @Override
        public void onBindView(int position) {
            titleText.setText(getItem(position));
            titleText.setSelected(selectedIndex == position);
            line.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final class SlidingTabViewHolder extends ViewHolder implements ValueAnimator.AnimatorUpdateListener {

        public final TextView slidingTitle;
        public final View slidingLine;

        /**
         * Both sizes are pixel values from getDimension, which is why every setTextSize here uses
         * COMPLEX_UNIT_PX.
         */
        public final int normalSize = (int) getResources().getDimension(R.dimen.sp_14);
        public final int selectedSize = (int) getResources().getDimension((R.dimen.sp_15));

        public SlidingTabViewHolder() {
            super(R.layout.tab_item_sliding);
            slidingTitle = findViewById(R.id.tv_tab_sliding_title);
            // Every holder starts at the normal size, so a fresh holder bound as selected animates
            // up to the larger size.
            slidingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
            slidingLine = findViewById(R.id.v_tab_sliding_line);
            if (!stretch) {
                return;
            }
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setLayoutParams(params);
        }

        @Override
        public void onBindView(int position) {
            slidingTitle.setText(getItem(position));
            slidingTitle.setSelected(selectedIndex == position);
            slidingLine.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
            // Comparing against the current pixel size avoids re-running the animation on rebinds.
            // For example, a tab already at selectedSize that is rebound as selected keeps its
            // size.
            int currentTextSize = (int) slidingTitle.getTextSize();
            if (selectedIndex == position && currentTextSize != selectedSize) {
                animateTextSize(normalSize, selectedSize);
            } else if (selectedIndex != position && currentTextSize != normalSize) {
                animateTextSize(selectedSize, normalSize);
            }

        }

        /**
         * Each call starts a new 100 ms animator with this holder as its update listener.
         */
        public final void animateTextSize(int start, int end) {
            ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.addUpdateListener(this);
            animator.setDuration(100);
            animator.start();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // ofInt produces Integer values, and each one is applied as a pixel text size.
            int animatedValue = (int) animation.getAnimatedValue();
            slidingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue);
        }
    }
}
