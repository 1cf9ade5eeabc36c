/*
 * Builds a plain text list in code each time showAsDropDown is called and shows it in a
 * BasePopupWindow below the anchor. The builder keeps the items, listener and x offset; each row's
 * click closes the popup and passes the row's index and text to the listener. The popup is
 * focusable and touchable outside its bounds, so a tap elsewhere closes it without reporting
 * anything.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellara.ysj.R;

import java.util.Arrays;
import java.util.List;

import base.BasePopupWindow;

/**
 * Drop-down list of texts under an anchor view; a tap closes it and reports the item.
 */
public final class ListPopup {

    public interface OnListener<T> {
        void onSelected(BasePopupWindow popup, int position, T item);
    }

    public static final class Builder {

        private final Context context;
        private List<String> items;
        /** Horizontal offset from the anchor, in pixels. */
        public int xOffset;
        public OnListener<String> listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setList(String... items) {
            // Arrays.asList wraps the varargs array, giving a list of fixed size.
            this.items = Arrays.asList(items);
            return this;
        }

        public void showAsDropDown(View anchor) {
            BasePopupWindow popup = new BasePopupWindow(context);
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundResource(R.drawable.ui_dialog_bg);
            // Without a setList call items stays null and the popup shows empty instead of
            // failing.
            for (int i = 0; items != null && i < items.size(); i++) {
                // A per-row copy of i, since the lambda can't capture the changing loop variable.
                int position = i;
                TextView item = new TextView(context);
                item.setText(items.get(i));
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                item.setTextColor(Color.DKGRAY);
                item.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
                item.setOnClickListener(v -> {
                    // The popup closes before the listener runs, even when no listener is set.
                    popup.dismiss();
                    if (listener != null) {
                        listener.onSelected(popup, position, items.get(position));
                    }
                });
                list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            popup.setContentView(list);
            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background leaves only the list's own rounded background
            // visible.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setElevation(4 * density);
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            // xOffset shifts the popup sideways from the anchor's left edge; the vertical offset
            // is 0, so it sits directly under the anchor.
            popup.showAsDropDown(anchor, xOffset, 0);
        }
    }
}
