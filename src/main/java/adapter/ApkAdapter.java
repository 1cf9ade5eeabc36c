/*
 * Shows APK entries in a four-column grid and lets the user pick up to sortOrder of them,
 * reporting each change to the Handler passed in. Binding reads selectedApks to draw each check
 * box, and onItemClick is the only place that changes that list. Each change sends a Message whose
 * what is 1 for an added entry or 0 for a removed one, with the ApkInfo stored under the key
 * "apkInfo". formatSize turns byte counts into the size label.
 */
package adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;

import base.BaseRecyclerAdapter;
import common.ApkInfo;
import common.BaseListAdapter;
import toast.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ApkAdapter extends BaseListAdapter<ApkInfo> implements BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Maximum number of entries selected at once. With the default of 1, tapping a second entry
     * while one is held only shows a toast.
     */
    public int sortOrder=1;
    public Handler handler;
    public Message message;
    public Bundle extras=new Bundle();
    public ApkAdapter(Context context, Handler handler) {
        super(context);
        this.handler=handler;
        // Registers itself, so taps on items arrive in onItemClick below.
        setOnItemClickListener(this);
    }
    public final class ApkHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {
        public AppCompatImageView iconView;
        public AppCompatTextView nameView;
        public AppCompatTextView sizeView;
        public final CheckBox checkBox;

        public ApkHolder() {
            super(R.layout.apk_item);
            iconView = findViewById(R.id.iv_apk_icon);
            nameView = findViewById(R.id.tv_apk_name);
            sizeView = findViewById(R.id.iv_apk_size);
            checkBox = findViewById(R.id.iv_select_check);

        }

        @Override
        public void onBindView(final int position) {
            ApkInfo apkInfo = getItem(position);
            iconView.setBackground(apkInfo.getAppIcon());
            nameView.setText(apkInfo.getAppName());
            sizeView.setText(formatSize(apkInfo.getSize()));
            // The check state comes from selectedApks, so a recycled holder shows the right state
            // for its new position.
            checkBox.setChecked(selectedApks.contains(apkInfo));


        }
    }

    /**
     * Picks the largest unit whose integer quotient is at least 1, then formats it with two
     * decimals. For example, 1536 gives 1536/1024 = 1, so the result is "1.50KB". A value of 1023
     * falls through to "1023B" with no decimals.
     */
    public final String formatSize(long size){
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (size / (1024 * 1024 * 1024) >= 1) {
            return decimalFormat.format(size / (1024f * 1024 * 1024)) + "GB";
        } else if (size / (1024 * 1024) >= 1) {
            return decimalFormat.format(size / (1024f * 1024)) + "MB";
        } else if (size / 1024 >= 1) {
            return decimalFormat.format(size / 1024f) + "KB";
        } else {
            return size + "B";
        }
    }

    @NonNull
    @Override
    public ApkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ApkHolder();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new GridLayoutManager(context,4);
    }

    public List<ApkInfo> selectedApks=new ArrayList<>();

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        ApkInfo apkInfo=getItem(position);
        // The check state is toggled here; onBindView restores it from selectedApks.
        CheckBox checkBox = itemView.findViewById(R.id.iv_select_check);
        // The same Bundle is cleared and refilled on every tap, while a fresh Message is taken
        // from the pool each time.
        extras.clear();
        message=Message.obtain();
        extras.putSerializable("apkInfo", apkInfo);
        message.setData(extras);
        if(selectedApks.contains(apkInfo)){
            checkBox.setChecked(false);
            selectedApks.remove(apkInfo);
            message.what=0;
            handler.sendMessage(message);
        }else {
            if(selectedApks.size()<sortOrder){
                checkBox.setChecked(true);
                selectedApks.add(apkInfo);
                message.what=1;
                handler.sendMessage(message);
            }else {
                // At the limit, the selection and the check box stay as they are and no message is
                // sent.
                ToastUtil.show("最多选择"+sortOrder+"个文件");
            }

        }
    }
}
