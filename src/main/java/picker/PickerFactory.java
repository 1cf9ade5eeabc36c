package picker;

import androidx.fragment.app.FragmentActivity;

import dialog.PickerDialog;

/**
 * Makes the file picker for an activity.
 */
public final class PickerFactory {

    /** The picker over the activity's views; a type of 1 picks files. */
    public static PickerDialog create(FragmentActivity activity, int type) {
        return new PickerDialog(activity, type);
    }
}
