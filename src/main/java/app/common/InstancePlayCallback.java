package app.common;

import com.smart.sdk.SdkCallback;
import com.vellara.ysj.ui.activity.HyInstancePlayActivity;

/**
 * What the source-2 cloud-phone SDK reports, passed on to its play screen: a request for connect
 * info, connected, play started, a failed connection, its messages and the end of the session.
 */
public class InstancePlayCallback implements SdkCallback {

    private final HyInstancePlayActivity activity;

    public InstancePlayCallback(HyInstancePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestConnectInfo() {
        activity.requestConnectInfo();
    }

    @Override
    public void onConnected() {
        activity.onConnected();
    }

    @Override
    public void onPlayStarted() {
        activity.onPlayStarted();
    }

    @Override
    public void onConnectFailed(int code, String message) {
        activity.onConnectFailed(code, message);
    }

    @Override
    public void onMessage(int code, String message) {
        activity.onSdkMessage(code, message);
    }

    @Override
    public void onRelease() {
        activity.requestRelease();
    }
}
