/*
 * Smallest preset, registered as MODE_LOW: at most two download threads, 128 KiB per HTTP request
 * and 32 KiB data chunks, shared as one lazily created instance. With it, downloads under 256 KiB
 * get one thread and larger ones get two.
 */
package cn.uc.downloadlib.strategy;

public class LowModeStrategy extends AbsStrategy {
    private static final int DEFAULT_DOWNLOAD_THREAD_COUNT = 2;
    private static final int HTTP_REQUEST_SIZE = 128 * 1024;
    private static final int DATA_CHUNK_SIZE = 32 * 1024;

    private LowModeStrategy() {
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

    public static LowModeStrategy getInstance() {
        return Holder.INSTANCE;
    }

    public static class Holder {
        public static final LowModeStrategy INSTANCE = new LowModeStrategy();

        private Holder() {
        }
    }
}
