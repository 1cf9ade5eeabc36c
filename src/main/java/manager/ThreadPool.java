/*
 * Supplies one shared cached thread pool: threads are created on demand, reused while idle, and
 * all named "app-pool".
 */
package manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool of daemon threads for background work.
 */
public final class ThreadPool {

    public static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "app-pool");
        // Daemon threads do not keep the JVM alive for pending work.
        thread.setDaemon(true);
        return thread;
    });

    public static ExecutorService getExecutor() {
        return executor;
    }
}
