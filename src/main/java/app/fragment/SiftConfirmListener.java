package app.fragment;

import com.vellara.ysj.http.model.InstanceGroupData;

/**
 * The filter confirmed in the sift dialog: the chosen group and status.
 */
public interface SiftConfirmListener {

    void onConfirm(InstanceGroupData group, int status);
}
