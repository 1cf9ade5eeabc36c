/*
 * Shows the current month as a seven-column grid for sign-in. populateDays fills numbers with
 * leading 0 placeholders followed by the day numbers 1 to N. It also fills checkedFlags in
 * parallel with one flag per cell. getItem, getCount and getData read numbers rather than the base
 * list, so setData does not change what is shown. Placeholder cells are hidden. Checked days show
 * the status icon and unchecked days use grey text.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseRecyclerAdapter;
import com.vellara.ysj.R;
import common.BaseListAdapter;
import util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SignInAdapter  extends BaseListAdapter<Integer> {

    //数据集合
    private List<Integer> numbers = new ArrayList<>();
    /**
     * Same length and indices as numbers; true where the day is in the list passed to
     * populateDays.
     */
    private List<Boolean> checkedFlags = new ArrayList<>();


    public SignInAdapter(Context context) {
        super(context);
    }

    /**
     * Reads the day list, not the base data; 0 means a placeholder cell.
     */
    @Override
    public Integer getItem(int position) {
        return numbers.get(position);
    }

    /**
     * Must be called for anything to show, since numbers starts empty and getCount returns its
     * size.
     */
    public void populateDays(@NonNull List<Integer> daysToCheck) {
        numbers.clear();
        checkedFlags.clear();
        int numDays = DateUtil.getDaysOfMonth();
        // Adds getFirstWeekDay() - 1 blank cells; e.g. if it returns 3, two blanks come before day
        // 1.
        for (int i = 0; i < DateUtil.getFirstWeekDay() - 1; i++) {
            numbers.add(0);
            checkedFlags.add(false);
        }
        for (int i = 0; i < numDays; i++) {
            int day = i + 1;
            numbers.add(day);
            // Each day is flagged by boxed Integer equality against the given list.
            checkedFlags.add(daysToCheck.contains(day));
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SignInViewHolder onCreateViewHolder(@NonNull ViewGroup parent,  int viewType) {
        return new SignInViewHolder();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Seven cells per row, so each row holds one week.
        return new GridLayoutManager(context, 7);
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Nullable
    @Override
    public List<Integer> getData() {
        return numbers;
    }

    /**
     * Stores into the base list only; numbers and checkedFlags are untouched.
     */
    @Override
    public void setData(@Nullable List<Integer> data) {
        super.setData(data);
    }

    final class SignInViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {

        private final RelativeLayout itemLayout;
        private final TextView dataText;
        private final ImageView statusIcon;


        SignInViewHolder() {
            super(R.layout.sign_in_item);
            itemLayout = findViewById(R.id.rl_item);
            dataText = findViewById(R.id.tv_data);
            statusIcon = findViewById(R.id.iv_status);
        }

        @Override
        public void onBindView(int position) {
            // Placeholder cells have their layout hidden.
            if (numbers.get(position) == 0) {
                itemLayout.setVisibility(View.GONE);
            } else {
                itemLayout.setVisibility(View.VISIBLE);
            }
            dataText.setText(String.valueOf(numbers.get(position)));
            // Only unchecked days get the grey colour; a checked day leaves the text colour as it
            // is.
            if (checkedFlags.get(position) == true) {
                statusIcon.setVisibility(View.VISIBLE);
            } else {
                dataText.setTextColor(Color.parseColor("#666666"));
                statusIcon.setVisibility(View.GONE);
            }
        }
    }
}
