package callback;

import okhttp3.Call;

/** Listener of one HTTP request: start, success (the parsed reply), failure, end. */
public interface OnHttpListener<T> {

    default void onStart(Call call) {
    }

    void onSucceed(T result);

    void onFail(Exception e);

    default void onEnd(Call call) {
    }
}
