/*
 * Lets each holder bind its own data: onBindViewHolder is final and calls ViewHolder.onBindView.
 * On attach the adapter keeps the RecyclerView and gives it a layout manager if it has none. Click
 * wiring happens in each holder's constructor from the listeners registered at that moment; click
 * handling then checks the position and reports the RecyclerView, the view and the position to the
 * matching listener.
 */
package base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter whose holders bind themselves ({@link ViewHolder#onBindView}) and report
 * item and child-view clicks to the adapter's listeners.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter<?>.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Context context;
    /**
     * Set only while attached; before attach or after detach listeners receive null.
     */
    private RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    /**
     * Keyed by child view id; registering the same id again replaces its listener.
     */
    private final SparseArray<OnItemChildClickListener> childClickListeners = new SparseArray<>();
    private final SparseArray<OnItemChildLongClickListener> childLongClickListeners = new SparseArray<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(@StringRes int id) {
        return context.getString(id);
    }

    public Drawable getDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(context, id);
    }

    @Nullable
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Set on the RecyclerView when it has no layout manager of its own. */
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // An override returning null leaves the RecyclerView without a layout manager.
        return new LinearLayoutManager(context);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView.getLayoutManager() == null) {
            RecyclerView.LayoutManager manager = createLayoutManager(context);
            if (manager != null) {
                recyclerView.setLayoutManager(manager);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        holder.onBindView(position);
    }

    /**
     * The item view only gets its click listener if this is set before the holder is created, but
     * onClick reads the field on each click, so a later replacement still takes effect.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Register before the holders are created. */
    public void setOnItemChildClickListener(@IdRes int id, OnItemChildClickListener listener) {
        childClickListeners.put(id, listener);
    }

    /** Register before the holders are created. */
    public void setOnItemChildLongClickListener(@IdRes int id, OnItemChildLongClickListener listener) {
        childLongClickListeners.put(id, listener);
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public ViewHolder(@LayoutRes int id) {
            // Inflated against the RecyclerView so the root's layout params are kept; before
            // attach recyclerView is null and those params are lost.
            this(LayoutInflater.from(context).inflate(id, recyclerView, false));
        }

        public ViewHolder(View itemView) {
            super(itemView);
            if (itemClickListener != null) {
                itemView.setOnClickListener(this);
            }
            for (int i = 0; i < childClickListeners.size(); i++) {
                // Ids missing from this holder's layout are skipped, so one adapter can register
                // children that only some view types contain.
                View child = findViewById(childClickListeners.keyAt(i));
                if (child != null) {
                    child.setOnClickListener(this);
                }
            }
            for (int i = 0; i < childLongClickListeners.size(); i++) {
                View child = findViewById(childLongClickListeners.keyAt(i));
                if (child != null) {
                    child.setOnLongClickListener(this);
                }
            }
        }

        public abstract void onBindView(int position);

        public int getViewHolderPosition() {
            return getLayoutPosition();
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }

        @Override
        public void onClick(View view) {
            int position = getViewHolderPosition();
            // A holder that is being removed reports -1, and a stale position can exceed the item
            // count; such clicks are dropped.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            if (view == itemView) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(recyclerView, view, position);
                }
                return;
            }
            // The child listener is found by the clicked view's id, so two children with the same
            // id share one listener.
            OnItemChildClickListener listener = childClickListeners.get(view.getId());
            if (listener != null) {
                listener.onItemChildClick(recyclerView, view, position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getViewHolderPosition();
            OnItemChildLongClickListener listener = childLongClickListeners.get(view.getId());
            // Returning false leaves the press unconsumed, so the view can still go on to its
            // normal click.
            return position >= 0 && position < getItemCount() && listener != null
                    && listener.onItemChildLongClick(recyclerView, view, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(RecyclerView recyclerView, View childView, int position);
    }

    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(RecyclerView recyclerView, View childView, int position);
    }
}
