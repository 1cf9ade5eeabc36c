package listener;

import android.view.View;

import bean.FileBean;
import item.FileItem;

/**
 * A file picked in the file picker.
 */
public interface OnFileSelectListener {

    boolean onFileSelected(View view, FileBean bean, String fullPath, FileItem item);
}
