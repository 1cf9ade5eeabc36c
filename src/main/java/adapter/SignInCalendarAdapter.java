/*
 * Supplies a fixed row of seven weekday headers, Sunday first, in a seven-column grid so each
 * label takes one column. The item count and the items come from weekDays rather than the base
 * adapter's data list, so data passed to the base class does not change what is shown.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;

import common.BaseListAdapter;

public class SignInCalendarAdapter extends BaseListAdapter<String> {

    public String[] weekDays = {"日", "一", "二", "三", "四", "五", "六"};

    public SignInCalendarAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public SignInViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SignInViewHolder();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new GridLayoutManager(context, 7);
    }

    @Override
    public int getItemCount() {
        // Always 7, so positions 0 to 6 index weekDays directly in getItem and onBindView.
        return weekDays.length;
    }

    @Override
    public long getItemId(int position) {
        // The list never changes, so each position serves as a stable id.
        return position;
    }

    @Override
    public String getItem(int position) {
        return weekDays[position];
    }

    public final class SignInViewHolder extends ViewHolder {
        public final TextView dayText;

        public SignInViewHolder() {
            super(R.layout.sign_in_item);
            dayText = findViewById(R.id.tv_data);
        }

        @Override
        public void onBindView(int position) {
            dayText.setText(weekDays[position]);
        }
    }
}
