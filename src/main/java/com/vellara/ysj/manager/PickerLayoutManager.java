/*
 * Lays out a RecyclerView as a picker wheel. A LinearSnapHelper settles the item nearest the
 * centre, and each layout or scroll pass rescales (and optionally fades) children by their
 * distance from the centre. When visibleCount is non-zero, onMeasure sizes the list to that many
 * times item 0's size and pads both ends so the edge items can reach the centre. The RecyclerView
 * captured on attach is used for measuring, padding and the pick callback. onScrollStateChanged
 * reports the snapped position to OnPickedListener once scrolling goes idle, and Builder gathers
 * the constructor arguments plus the listener.
 */
package com.vellara.ysj.manager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.view.ViewCompat;

public final class PickerLayoutManager extends LinearLayoutManager {

    /**
     * 当前可见个数
     */
    public final int visibleCount;
    /**
     * 是否同时改变透明度
     */
    public final boolean alphaEnabled;
    /**
     * 缩放因子
     */
    public final float shrinkFactor;
    /**
     * 列表滚动方向
     */
    public final int orientation;

    /**
     * 列表滚动监听
     */
    @Nullable
    public OnPickedListener listener;

    /**
     * 用于确定中间位置
     */
    public final LinearSnapHelper snapHelper = new LinearSnapHelper();

    /**
     * Set in onAttachedToWindow and cleared on detach, so it is null while the list is detached.
     */
    public RecyclerView recyclerView;


    public PickerLayoutManager(Context context, int orientation, boolean reverseLayout,
                                int visibleCount, float shrinkFactor, boolean alphaEnabled) {
        super(context, orientation, reverseLayout);
        this.visibleCount = visibleCount;
        this.orientation = orientation;
        this.alphaEnabled = alphaEnabled;
        this.shrinkFactor = shrinkFactor;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Auto-measure is used only when visibleCount is 0; otherwise onMeasure below sizes the
        // list itself.
        return visibleCount == 0;
    }

    /*
     * 当水平滚动时
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scaling runs before the scroll is applied, so it uses child positions from before this
        // dx is consumed.
        scaleChildrenHorizontal();
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    /*
     * 当垂直滚动时
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Same order as the horizontal case: rescale from current positions, then let
        // LinearLayoutManager scroll.
        scaleChildrenVertical();
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    /*
     * 当 RecyclerView 依附到 window 时
     */
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        this.recyclerView = view;
        // Turning off clipping lets children draw into the padding that onMeasure adds, so items
        // beside the centre stay visible; the snap helper then makes scrolls settle with one item
        // centred.
        recyclerView.setClipToPadding(false);
        snapHelper.attachToRecyclerView(recyclerView);
    }

    /*
     * 当 RecyclerView 从 window 分离时
     */
    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerView = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        if (getItemCount() < 0) return;
        // Pre-layout positions are temporary, used for animations, so scaling is applied only in
        // the real layout pass.
        if (state.isPreLayout()) return;
        if (orientation == HORIZONTAL) {
            scaleChildrenHorizontal();
        } else if (orientation == VERTICAL) {
            scaleChildrenVertical();
        }
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
        int preferWidth = getPaddingLeft();
        int preferHeight = getPaddingTop();
        int scrollExtraWidth = getPaddingRight();
        int scrollExtraHeight = getPaddingBottom();

        // Fallback size when items don't decide it: the padding totals resolved against the spec
        // and the view's minimum size.
        int width = RecyclerView.LayoutManager.chooseSize(widthSpec, preferWidth + scrollExtraWidth, ViewCompat.getMinimumWidth(recyclerView));
        int height = RecyclerView.LayoutManager.chooseSize(heightSpec, preferHeight + scrollExtraHeight, recyclerView.getMinimumHeight());

        // With no items, or with visibleCount 0, the padding-based size is kept and no child is
        // measured.
        if (state.getItemCount() == 0 || visibleCount == 0) {
            setMeasuredDimension(width, height);
            return;
        }
        // Item 0 is measured as the sample, so every item is treated as having its size along the
        // scroll axis.
        View v = recycler.getViewForPosition(0);
        measureChildWithMargins(v, widthSpec, heightSpec);
        int paddingSize;
        if (orientation == HORIZONTAL) {
            width = v.getMeasuredWidth();
            // Pads (visibleCount - 1) / 2 items on each side using integer division; e.g. 100px
            // items with visibleCount 3 give 100px padding and width 300, and visibleCount 4 also
            // pads 100px but gives width 400.
            paddingSize = width * ((visibleCount - 1) / 2);
            recyclerView.setPadding(paddingSize, 0, paddingSize, 0);
            width *= visibleCount;
        } else if (orientation == VERTICAL) {
            height = v.getMeasuredHeight();
            paddingSize = height * ((visibleCount - 1) / 2);
            recyclerView.setPadding(0, paddingSize, 0, paddingSize);
            height *= visibleCount;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * 获取当前已选中 item 下标
     */
    public int getCurrentPosition() {
        // The snap view is the child the snap helper would centre; returns 0 when there are no
        // children.
        View currentView = snapHelper.findSnapView(this);
        if (currentView == null) return 0;
        return getPosition(currentView);
    }

    /**
     * 按子项中心到列表中心的距离缩放
     */
    public final void scaleChildrenHorizontal() {
        float mid = getWidth() / 2.0f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                float childMid = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f;
                // scale equals shrinkFactor - 1, so the factor is 1 - (1 - shrinkFactor) *
                // min(mid, distance) / mid; e.g. width 300 (mid 150), shrinkFactor 0.6: distance 0
                // gives 1.0, distance 100 gives about 0.733, and a distance of 150 or more bottoms
                // out at 0.6.
                float scale = (1.0f - shrinkFactor) * -1.0f;
                float scaleFactor = (scale * Math.min(mid, Math.abs(mid - childMid))) / mid + 1.0f;
                child.setScaleX(scaleFactor);
                child.setScaleY(scaleFactor);
                if (alphaEnabled) {
                    // Alpha reuses the scale factor, so with the defaults the outermost items fade
                    // to 0.6 opacity.
                    child.setAlpha(scaleFactor);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Dragging and settling states are ignored; the pick is reported only once the list is
        // idle.
        if (state != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        if (listener == null) {
            return;
        }
        // The current position comes from the snap view, so it is 0 when there are no children.
        listener.onPicked(recyclerView, getCurrentPosition());
    }

    /**
     * Same formula as scaleChildrenHorizontal, applied to vertical centres and half the height.
     */
    public final void scaleChildrenVertical() {
        float mid = getHeight() / 2.0f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                float childMid = (getDecoratedTop(child) + getDecoratedBottom(child)) / 2.0f;
                float scale = (1.0f - shrinkFactor) * -1.0f;
                float scaleFactor = (scale * Math.min(mid, Math.abs(mid - childMid))) / mid + 1.0f;
                child.setScaleX(scaleFactor);
                child.setScaleY(scaleFactor);
                if (alphaEnabled) {
                    child.setAlpha(scaleFactor);
                }
            }
        }
    }

    public void setOnPickedListener(@Nullable OnPickedListener listener) {
        this.listener = listener;
    }

    /**
     * item 选中监听器
     */
    public interface OnPickedListener {
        /**
         * position is the adapter position of the snapped child, or 0 when there is none.
         */
        void onPicked(RecyclerView recyclerView, int position);
    }

    /**
     * PickerLayoutManager 建造器模式
     */
    public static final class Builder {
        public final Context context;
        /* def values */
        public int orientation = VERTICAL;
        /**
         * Defaults: vertical orientation, three visible items, scale 0.6 at the edges, fading on,
         * no reverse layout.
         */
        public int visibleCount = 3;
        public float shrinkFactor = 0.6f;
        public boolean alphaEnabled = true;
        public boolean reverse;
        public OnPickedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public PickerLayoutManager build() {
            PickerLayoutManager manager = new PickerLayoutManager(context, orientation, reverse, visibleCount, shrinkFactor, alphaEnabled);
            // The listener is assigned after construction because the constructor does not take
            // one.
            manager.listener = listener;
            return manager;
        }

        public void attachTo(RecyclerView recyclerView) {
            // Each call builds a new manager, so the builder's current settings apply to that
            // RecyclerView.
            recyclerView.setLayoutManager(build());
        }

        public Builder setAlphaEnabled(boolean alphaEnabled) {
            this.alphaEnabled = alphaEnabled;
            return this;
        }

        public Builder setVisibleCount(int visibleCount) {
            this.visibleCount = visibleCount;
            return this;
        }

        public Builder setOnPickedListener(OnPickedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setReverse(boolean reverse) {
            this.reverse = reverse;
            return this;
        }

        public Builder setShrinkFactor(float shrinkFactor) {
            this.shrinkFactor = shrinkFactor;
            return this;
        }
    }
}
