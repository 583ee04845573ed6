// Stand-in for the mtop SDK's mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory (not served by
// any registry): the worker threads that gateway requests and cache work run on.
package mtopsdk.mtop.util;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class MtopSDKThreadPoolExecutorFactory {
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60,
            TimeUnit.SECONDS, new SynchronousQueue<>(), r -> {
                Thread thread = new Thread(r, "mtop-request");
                thread.setDaemon(true);
                return thread;
            });

    private MtopSDKThreadPoolExecutorFactory() {
    }

    public static ThreadPoolExecutor getDefaultThreadPoolExecutor() {
        return EXECUTOR;
    }
}
