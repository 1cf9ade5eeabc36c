/*
 * Lets the user pick a file through FileListActivity and passes the choice to a Handler as a
 * message with what 2 and a "fileBean" extra. initView settles the handler, binds the selection
 * row and registers the activity-result launcher. A click on ll_local launches the picker. A
 * RESULT_OK result carrying a FileBean shows its name and sends it on. A result without one hides
 * the row, and a cancelled result changes nothing.
 */
package app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatTextView;

import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.FileListActivity;
import com.vellara.ysj.ui.activity.UploadManagerActivity;

import bean.FileBean;

import base.BaseFragment;

/**
 * desc   : 手机文件传输页面
 */
public class FileUploadFragment extends BaseFragment<UploadManagerActivity> {

    public Handler handler;
    public LinearLayout selectFileLayout;
    public AppCompatTextView selectFileNameView;
    public ActivityResultLauncher<Intent> filePickerLauncher;

    /**
     * Public no-argument constructor for re-creation; initView then falls back to the activity's
     * handler.
     */
    public FileUploadFragment() {
    }

    public FileUploadFragment(Handler handler) {
        this.handler = handler;
    }

    public static FileUploadFragment newInstance(Handler handler) {
        return new FileUploadFragment(handler);
    }

    @Override
    public int getLayoutId() {
        return R.layout.file_upload_fragment;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // A fragment the system restores has no handler of its own.
        if (handler == null) {
            handler = getAttachActivity().messageHandler;
        }
        selectFileLayout = findViewById(R.id.ll_select_file);
        selectFileNameView = findViewById(R.id.tv_select_file_name);
        setOnClickListener(R.id.ll_local);

        // registerForActivityResult must run before the fragment starts; the null check keeps a
        // second initView on the same instance from registering again.
        if (filePickerLauncher == null) {
            filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // 处理文件选择的结果
                        Intent data = result.getData();
                        if (data != null) {
                            // 处理选择的文件
                            FileBean fileBean = (FileBean) data.getSerializableExtra("fileBean");
                            if (fileBean == null) {
                                selectFileLayout.setVisibility(View.GONE);
                            } else {
                                selectFileLayout.setVisibility(View.VISIBLE);
                                // 显示选择的文件名
                                selectFileNameView.setText(String.format(getString(R.string.upload_select_file),fileBean.getName()));
                                sendSelectedFile(fileBean);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * what 2 is how the receiving handler recognises a picked file; handler is only non-null after
     * initView.
     */
    public final void sendSelectedFile(FileBean fileBean){
        Message msg = Message.obtain();
        Bundle b = new Bundle();// 存放数据
        b.putSerializable("fileBean", fileBean);
        msg.setData(b);
        msg.what = 2;
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_local) {
            // 打开文件选择器来选择文件
            Intent intent = new Intent(getContext(), FileListActivity.class);
            // 启动文件选择器,启动 Activity
            filePickerLauncher.launch(intent);
        }
    }

}
