/*
 * Callback carrying a result code, message, file path and mode.
 */
package app.fragment;

public interface ResultCallback {
        void onCallback(int code, String msg, String filePath, int mode);
}
