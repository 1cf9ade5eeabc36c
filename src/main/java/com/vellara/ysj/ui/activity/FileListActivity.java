/*
 * Hosts a file picker in the fragment_select_show_area container and hands the user's single pick
 * back to the caller. initView builds and shows the picker. Its listener puts the chosen FileBean
 * in the result Intent and finishes the activity. Back presses go to the picker first, and
 * onDestroy drops the picker and the weak self reference.
 */
package com.vellara.ysj.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.vellara.ysj.R;

import java.lang.ref.WeakReference;

import base.BaseActivity;
import bean.FileBean;
import dialog.PickerDialog;
import item.FileItem;
import listener.OnFileSelectListener;
import picker.PickerFactory;

public class FileListActivity extends BaseActivity {
    /**
     * Weak reference to this activity that is passed to PickerFactory; onDestroy clears it.
     */
    public WeakReference<FragmentActivity> activityRef = new WeakReference<>(this);
    public PickerDialog picker;

    @Override
    public int getLayoutId() {
        return R.layout.file_upload_activity;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        picker = PickerFactory.create(activityRef.get(), 1)
                .setContainerId(R.id.fragment_select_show_area)
                .setMode(1)
                .setMultiSelect(false)
                .setShowHidden(false)
                .setSelectFolder(false)
                .setOnFileSelectListener(new OnFileSelectListener() {
                    @Override
                    public boolean onFileSelected(View view, FileBean bean, String fullPath, FileItem selectedItem) {
                        // The caller receives RESULT_OK and reads the pick from the returned
                        // Intent under the key "fileBean".
                        setResult(Activity.RESULT_OK, new Intent().putExtra("fileBean", bean));
                        finish();
                        return false;
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // If the picker reports that it handled back, the activity stays open; otherwise the
        // default back behaviour closes it.
        if (picker != null && picker.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (picker != null) {
            picker = null;
        }
        activityRef.clear();
        super.onDestroy();
    }
}
