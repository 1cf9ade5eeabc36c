/*
 * Shows a browsable list of external storage inside a container view of the activity, one folder
 * at a time. show() adds the ListView and opens the storage root. open() rebuilds the entries list
 * and the adapter's labels in the same order, so a clicked position indexes entries directly.
 * onPick either descends into a folder or builds a FileBean for the tapped entry and hands it to
 * the listener. handleBackPressed climbs from the current folder until it reaches the root. show()
 * comes first, since open() sets the adapter on the list that show() creates.
 */
package dialog;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import bean.FileBean;
import item.FileItem;
import listener.OnFileSelectListener;

/**
 * The file picker shown in a container of the activity: the folders and files of external
 * storage, one folder at a time. A folder opens on a tap (or is picked, when folders are
 * selectable); a file is handed to the listener.
 */
public class PickerDialog {

    public final FragmentActivity activity;
    public int containerId;
    public int mode;
    public boolean multiSelect, showHidden, selectFolder;
    public OnFileSelectListener listener;
    public final File root = Environment.getExternalStorageDirectory();
    /**
     * The folder on screen; handleBackPressed compares it with root to know when to stop climbing.
     */
    public File current = root;
    public final List<File> entries = new ArrayList<>();
    public ListView listView;

    public PickerDialog(FragmentActivity activity, int type) {
        this.activity = activity;
    }

    public PickerDialog setContainerId(int containerId) {
        this.containerId = containerId;
        return this;
    }

    public PickerDialog setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public PickerDialog setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public PickerDialog setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
        return this;
    }

    public PickerDialog setSelectFolder(boolean selectFolder) {
        this.selectFolder = selectFolder;
        return this;
    }

    public PickerDialog setOnFileSelectListener(OnFileSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /** Puts the list of the storage root into the container. */
    public PickerDialog show() {
        listView = new ListView(activity);
        // The position maps straight into entries because open() builds the labels from entries in
        // the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> onPick(view, entries.get(position)));
        // The activity's current layout must hold a ViewGroup with containerId.
        ViewGroup container = activity.findViewById(containerId);
        container.addView(listView);
        open(root);
        return this;
    }

    /** Goes up one folder; false at the root, where the back press is the activity's. */
    public boolean handleBackPressed() {
        if (listView == null || current.equals(root)) {
            return false;
        }
        open(current.getParentFile());
        return true;
    }

    public void open(File folder) {
        current = folder;
        entries.clear();
        File[] files = folder.listFiles();
        // listFiles returns null for a folder that cannot be listed, and that case shows an empty
        // list.
        for (File file : files == null ? new File[0] : files) {
            if (showHidden || !file.isHidden()) {
                entries.add(file);
            }
        }
        // Folders sort before files, because false orders before true; each group then sorts by
        // name, case-sensitively, so "B" comes before "a".
        entries.sort(Comparator.comparing((File file) -> !file.isDirectory()).thenComparing(File::getName));
        List<String> names = new ArrayList<>();
        for (File file : entries) {
            // The trailing slash marks folders in the label only; entries keeps the plain File.
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
    }

    public void onPick(View view, File file) {
        // With selectFolder set, a folder tap picks the folder instead of opening it.
        if (file.isDirectory() && !selectFolder) {
            open(file);
            return;
        }
        FileBean bean = new FileBean();
        bean.name = file.getName();
        bean.path = file.getAbsolutePath();
        bean.size = file.length();
        if (listener != null) {
            // The absolute path is passed twice: in the bean and as fullPath.
            listener.onFileSelected(view, bean, bean.path, new FileItem());
        }
    }
}
