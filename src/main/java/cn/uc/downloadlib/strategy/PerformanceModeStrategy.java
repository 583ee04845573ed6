/*
 * Heaviest preset: at most six threads, 3 MiB per HTTP request and 512 KiB data chunks, shared as
 * one lazily created instance. The manager's constructor does not register it. With it, a 12 MiB
 * download would get 12/3 = 4 threads.
 */
package cn.uc.downloadlib.strategy;

public class PerformanceModeStrategy extends AbsStrategy {
    private static final int DEFAULT_DOWNLOAD_THREAD_COUNT = 6;
    private static final int HTTP_REQUEST_SIZE = 3 * 1024 * 1024;
    private static final int DATA_CHUNK_SIZE = 512 * 1024;

    private PerformanceModeStrategy() {
    }

    @Override
    public int getDownloadThreadCount() {
        return DEFAULT_DOWNLOAD_THREAD_COUNT;
    }

    @Override
    public int getHttpRequestSize() {
        return HTTP_REQUEST_SIZE;
    }

    @Override
    public int getDataChunkSize() {
        return DATA_CHUNK_SIZE;
    }

    public static PerformanceModeStrategy getInstance() {
        return Holder.INSTANCE;
    }

    public static class Holder {
        public static final PerformanceModeStrategy INSTANCE = new PerformanceModeStrategy();

        private Holder() {
        }
    }
}
