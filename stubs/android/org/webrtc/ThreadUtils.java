// Stand-in for WebRTC's org.webrtc.ThreadUtils (vendor engine, not served here).
package org.webrtc;

import android.os.Handler;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class ThreadUtils {
    /** Runs the callable on the handler's thread, ahead of its queue, and waits for its result. */
    public static <V> V invokeAtFrontUninterruptibly(Handler handler, Callable<V> callable) {
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            try {
                return callable.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        final Object[] result = new Object[1];
        final RuntimeException[] error = new RuntimeException[1];
        final CountDownLatch done = new CountDownLatch(1);
        handler.postAtFrontOfQueue(() -> {
            try {
                result[0] = callable.call();
            } catch (Exception e) {
                error[0] = new RuntimeException(e);
            }
            done.countDown();
        });
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
        // Unlike WebRTC, which splices the handler thread's stack trace into the thrown
        // exception's own, this stub rethrows a plain wrapper whose cause alone holds that trace.
        if (error[0] != null) throw error[0];
        @SuppressWarnings("unchecked") V v = (V) result[0];
        return v;
    }

    public static void invokeAtFrontUninterruptibly(Handler handler, Runnable runnable) {
        invokeAtFrontUninterruptibly(handler, () -> {
            runnable.run();
            return null;
        });
    }
}
