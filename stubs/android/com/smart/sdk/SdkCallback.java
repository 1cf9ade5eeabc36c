// Stand-in for the vendor cloud-phone SDK's callback (source 2; the SDK is not to be had here):
// what CloudPhoneSdk reports to the app through initPhone's "sdkCallback".
package com.smart.sdk;

public interface SdkCallback {
    /** The SDK needs a host and token: the app answers with CloudPhoneSdk.start(host, token). */
    void onRequestConnectInfo();

    void onConnected();

    void onPlayStarted();

    void onConnectFailed(int code, String message);

    void onMessage(int code, String message);

    /** The session is over and the app may release what it holds for it. */
    void onRelease();
}
