/*
 * Builds a menu dialog made of a list of text options plus a cancel button, sliding in from the
 * bottom by default. Options go through setList into the Adapter. An item tap reaches onItemClick,
 * which may dismiss the dialog and then passes the position and item to OnListener.onSelected,
 * while the cancel button calls onCancel. After each setList, a one-shot layout listener posts
 * run(), which caps the list height at three quarters of the screen so that long menus scroll
 * instead of growing. Choosing a centred gravity clears the cancel text and switches to the centre
 * animation.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.BaseListAdapter;
import anim.AnimAction;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import base.BaseRecyclerAdapter;
import base.BaseDialog;
import aop.SingleClick;

/**
 *    desc   : 菜单选择对话框
 */
public final class MenuDialogs {

    public static final class Builder
            extends BaseDialog.Builder<MenuDialogs.Builder>
            implements BaseRecyclerAdapter.OnItemClickListener,
            View.OnLayoutChangeListener,
            Runnable {

        /**
         * The option list whose height run() adjusts after layout.
         */
        public final RecyclerView list;
        public final TextView cancelView;

        @Nullable
        public MenuDialogs.OnListener listener;
        public final MenuDialogs.Adapter adapter;
        /**
         * When true, which is the default, both item taps and the cancel button dismiss the dialog
         * before the listener is called.
         */
        public boolean autoDismiss = true;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.menu_dialog);
            setAnimStyle(AnimAction.ANIM_BOTTOM);
            list = findViewById(R.id.rv_menu_list);
            cancelView = findViewById(R.id.tv_menu_cancel);
            setOnClickListener(this, cancelView);
            adapter = new MenuDialogs.Adapter(this.context);
            // 设置条目点击监听
            adapter.setOnItemClickListener(this);
            list.setAdapter(adapter);
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            // Dismiss is called before the callback, and it is called even when no listener is
            // set.
            if (autoDismiss) {
                dismiss();
            }
            if (listener == null) {
                return;
            }
            // The listener is raw-typed, so the item is passed as whatever object the adapter
            // holds at that position, for example a String from setList.
            listener.onSelected(dialog, position, adapter.getItem(position));
        }

        public final int getScreenHeight() {
            Resources resources = getResources();
            return resources.getDisplayMetrics().heightPixels;
        }

        /**
         * 设置列表项文本
         */
        public MenuDialogs.Builder setList(String... data) {
            // Arrays.asList wraps the varargs array as a fixed-size list.
            return setList(Arrays.asList(data));
        }

        public MenuDialogs.Builder setList(int... data) {
            // Each string resource id is resolved to text at this point; the list is presized to
            // the number of ids.
            List<String> list = new ArrayList<>(data.length);
            for (int id : data) {
                list.add(getString(id));
            }
            return setList(list);
        }

        /**
         * Accepts a list of any objects; each row displays the toString() of its item.
         */
        public MenuDialogs.Builder setList(List data) {
            adapter.setData(data);
            // One-shot listener: onLayoutChange removes it and posts run() to size the list.
            list.addOnLayoutChangeListener(this);
            return this;
        }

        /**
         * 设置列表项监听
         */
        public MenuDialogs.Builder setListener(MenuDialogs.OnListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Pass false to keep the dialog open after a selection or cancel, which leaves dismissal
         * to the caller.
         */
        public MenuDialogs.Builder setAutoDismiss(boolean dismiss) {
            this.autoDismiss = dismiss;
            return this;
        }

        /**
         * 设置取消按钮文本
         */
        public MenuDialogs.Builder setCancel(@StringRes int id) {
            return setCancel(getString(id));
        }

        public MenuDialogs.Builder setCancel(CharSequence text) {
            cancelView.setText(text);
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View v) {
            // Any click routed here dismisses when autoDismiss is set, but only the cancel view
            // calls onCancel.
            if (autoDismiss) {
                dismiss();
            }
            if (v == cancelView) {
                if (listener == null) {
                    return;
                }
                listener.onCancel(dialog);
            }
        }

        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int oL, int oT, int oR, int oB) {
            list.removeOnLayoutChangeListener(this);
            post(this);
        }

        @Override
        public MenuDialogs.Builder setGravity(int gravity) {
            // Centred gravity blanks the cancel label and swaps to the centre animation before the
            // base class applies the gravity.
            if (gravity == Gravity.CENTER_VERTICAL ||
                    gravity == Gravity.CENTER) {
                setCancel(null);
                setAnimStyle(AnimAction.ANIM_CENTER);
            }
            return super.setGravity(gravity);
        }

        @Override
        public void run() {
            ViewGroup.LayoutParams params = list.getLayoutParams();
            // 判断 RecyclerView 是否已经超过屏幕 3/4
            int maxHeight = getScreenHeight() / 4 * 3;
            // A list taller than the cap gets its height pinned to the cap, so its rows scroll
            // inside it.
            if (list.getHeight() > maxHeight) {
                // 如果当前条目已经大于屏幕的 3/4，就将其高度固定
                if (params.height != maxHeight) {
                    params.height = maxHeight;
                    list.setLayoutParams(params);
                }
            } else {
                // 让高度自适应 WrapContent
                if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    list.setLayoutParams(params);
                }
            }
        }
    }

    public static final class Adapter
            extends BaseListAdapter {

        public Adapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public MenuDialogs.Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MenuDialogs.Adapter.ViewHolder();
        }

        public final class ViewHolder
                extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {

            public final TextView text;
            public final View divider;

            public ViewHolder() {
                super(R.layout.menu_item);
                text = findViewById(R.id.tv_menu_text);
                divider = findViewById(R.id.v_menu_line);
            }

            @Override
            public void onBindView(int position) {
                // Rows show the toString() of whatever item the list holds.
                text.setText(MenuDialogs.Adapter.this.getItem(position).toString());
                // Rows are recycled, so every branch sets visibility explicitly. The first row
                // shows a divider unless it is the only row, the last row hides it, and middle
                // rows show it; with three items, rows 0 and 1 show a divider and row 2 does not.
                if (position == 0) {
                    //如果只有一个选项，分隔线不显示
                    if (MenuDialogs.Adapter.this.getItemCount() == 1) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }
                } else if (position == MenuDialogs.Adapter.this.getItemCount() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * T is the item type passed to onSelected; onCancel has an empty default, so only onSelected
     * must be implemented.
     */
    public interface OnListener<T> {

        /**
         * 当点击列表中的条目时回调
         *
         * @param dialog   菜单对话框
         * @param position 选中下标
         * @param item     选中的条目对象
         */
        void onSelected(BaseDialog dialog, int position, T item);

        /**
         * 点击取消按钮时回调
         */
        default void onCancel(BaseDialog dialog) {
        }
    }
}
