package common;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import base.BaseRecyclerAdapter;

/**
 * Adapter over a list of items, with the page state of a paged list (first page 1).
 */
public abstract class BaseListAdapter<T> extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder> {

    private List<T> data;
    /** The last page loaded. */
    public int pageNumber = 1;
    /** Everything is loaded. */
    public boolean lastPage;

    public BaseListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Nullable
    public List<T> getData() {
        return data;
    }

    /** Replaces the items; the page state starts over at page 1. */
    public void setData(@Nullable List<T> data) {
        this.data = data;
        pageNumber = 1;
        lastPage = false;
        notifyDataSetChanged();
    }

    public void addData(List<T> more) {
        if (more == null || more.isEmpty()) {
            return;
        }
        if (data == null) {
            data = new ArrayList<>();
        }
        int start = data.size();
        data.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    /** Clears the items; the page state starts over at page 1. */
    public void clearData() {
        pageNumber = 1;
        lastPage = false;
        if (data != null && !data.isEmpty()) {
            data.clear();
            notifyDataSetChanged();
        }
    }

    public void addItem(T item) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }
}
