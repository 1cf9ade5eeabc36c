/*
 * Shows PackageData items in a horizontal row, with one of them selected at a time. selectedIndex
 * starts at 0, so the first item is drawn selected before any tap. A tap moves the selection and
 * sends the caller's Handler a Message with what 100, carrying the selected item under
 * "selectPackage". It then rebinds the old and new rows so only one looks selected.
 */
package adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseRecyclerAdapter;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.PackageData;
import common.BaseListAdapter;

import java.io.Serializable;

public final class PackageAdapter extends BaseListAdapter
        implements BaseRecyclerAdapter.OnItemClickListener {
    /**
     * One bundle is reused for every message and cleared before each fill.
     */
    private Bundle bundle;
    private Message message;
    private Handler handler;
    /**
     * Selection starts at 0, but no message is sent until the first tap.
     */
    private int selectedIndex = 0;
    public PackageAdapter(Context context, Handler handler) {
        super(context);
        bundle = new Bundle();
        this.handler = handler;
        setOnItemClickListener(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PackageViewHolder();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    }

    @NonNull
     PackageViewHolder createPackageHolder(@NonNull ViewGroup parent, int viewType) {
        return new PackageViewHolder();
    }

    @Override
    public void onItemClick(@NonNull RecyclerView recyclerView, @NonNull View itemView, int position) {
        // Kept so the previously selected row can be redrawn unselected.
        int lastSelect = selectedIndex;
        selectedIndex = position;
        // Sent before the rows are redrawn; tapping the current selection sends the same item
        // again.
        sendSelection();
        // Rebinding both rows makes onBindView recompute setSelected from the new index.
        notifyItemChanged(lastSelect);
        notifyItemChanged(position);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void sendSelection() {
        bundle.clear();
        message = Message.obtain();
        // The item must implement Serializable, or this cast throws.
        bundle.putSerializable("selectPackage", (Serializable) getItem(selectedIndex));
        message.setData(bundle);
        message.what = 100;
        handler.sendMessage(message);
    }

    final class PackageViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {

        private LinearLayout packageItemLayout;
        private TextView titleView;
        private TextView priceView;
        private TextView showPriceView;


        PackageViewHolder() {
            super(R.layout.package_item);
            packageItemLayout = findViewById(R.id.ll_package_item);
            titleView = findViewById(R.id.it_package_title);
            priceView = findViewById(R.id.it_package_price);
            showPriceView = findViewById(R.id.it_package_show_price);
        }

        @Override
        public void onBindView(int position) {
            PackageData item = (PackageData) getItem(position);
            packageItemLayout.setSelected(selectedIndex == position);
            titleView.setText(item.getName());
            // Prices are divided by 100.0 and printed with no fixed number of decimals, e.g. 990
            // shows "9.9" and 1000 shows "10.0".
            priceView.setText(String.valueOf(item.getCurrentPrice()/100.0));
            showPriceView.setText(String.valueOf(item.getShowPrice()/100.0));
            // setFlags replaces all paint flags with the strike-through flag alone.
            showPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
