/*
 * Phone dialog listener for the network action. It passes the entered ssid and password, with the
 * stored code and source, to the fragment's confirm dialog, which asks again before sending.
 */
package app.fragment;

import app.dialog.PhoneDialog;

import base.BaseDialog;

public class WifiConfirmListener implements PhoneDialog.PhoneListener {
    private final InstanceListFragment fragment;
    private final String jzyCode;
    private final int source;

    public WifiConfirmListener(InstanceListFragment fragment, String jzyCode, int source) {
        this.fragment = fragment;
        this.jzyCode = jzyCode;
        this.source = source;
    }

    @Override
    public void onConfirm(BaseDialog dialog, String ssid, String pwd) {
        InstanceListFragment.confirmWifiChangeFrom(fragment, jzyCode, source, ssid, pwd);
    }
}
