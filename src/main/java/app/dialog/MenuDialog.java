/*
 * Builds the home "more" menu in code as a vertical list of rows from a string array and shows it
 * sliding up from the bottom. Each row carries its index as its tag; a click dismisses the dialog
 * and maps that index to a screen: row 0 opens group management, and any later row opens the batch
 * screen with the index minus one as its type.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.BulkOperationsActivity;
import com.vellara.ysj.ui.activity.InstanceGroupManagerActivity;

import anim.AnimAction;
import base.BaseDialog;

/**
 * The "more" menu of the home instance list: group management, then the batch operations
 * (BulkOperationsActivity types 0 reboot, 1 upload, 2 new device, 3 reset, 4 rename, 5 share).
 */
public final class MenuDialog {

    public static final class MenuDialogBuilder extends BaseDialog.Builder<MenuDialogBuilder> {

        public MenuDialogBuilder(Activity activity) {
            super(activity);
            // Paddings are given in dp and turned into pixels with the screen density: 14 dp at
            // density 3 becomes 42 px.
            float density = activity.getResources().getDisplayMetrics().density;
            LinearLayout menu = new LinearLayout(activity);
            menu.setOrientation(LinearLayout.VERTICAL);
            menu.setBackgroundResource(R.drawable.ui_dialog_bg);
            menu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            String[] items = activity.getResources().getStringArray(R.array.ui_home_menu);
            for (int i = 0; i < items.length; i++) {
                TextView item = new TextView(activity);
                item.setText(items[i]);
                // The tag is the row's position, read back in onClick to choose the target.
                item.setTag(i);
                item.setGravity(Gravity.CENTER);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                item.setTextColor(Color.DKGRAY);
                item.setPadding(0, (int) (14 * density), 0, (int) (14 * density));
                menu.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                setOnClickListener(this, item);
            }
            setContentView(menu);
            setAnimStyle(AnimAction.ANIM_BOTTOM);
            setGravity(Gravity.BOTTOM);
        }

        @Override
        public void onClick(View view) {
            // The menu is closed before the next screen is started.
            dismiss();
            int position = (int) view.getTag();
            // Row 3, for example, opens the batch screen with type 2, the new-device operation in
            // the list above; row 0 gets no type extra.
            Intent intent = new Intent(context, position == 0 ? InstanceGroupManagerActivity.class : BulkOperationsActivity.class);
            if (position > 0) {
                intent.putExtra("type", position - 1);
            }
            startActivity(intent);
        }
    }
}
