package app.listener;

import com.vellara.ysj.http.model.InstanceData;

import java.util.ArrayList;

/**
 * An instance picked from a list: the whole list and the picked position.
 */
public interface InstanceSelectListener {

    void onSelected(ArrayList<InstanceData> instances, int position);
}
