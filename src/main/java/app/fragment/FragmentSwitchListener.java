/*
 * Declares a single callback that receives a position and the fragment that goes with it.
 */
package app.fragment;

import androidx.fragment.app.Fragment;

public interface FragmentSwitchListener {
    void onFragmentSwitch(int position, Fragment newFragment);
}
