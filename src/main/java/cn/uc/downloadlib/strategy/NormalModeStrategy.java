/*
 * Middle preset, registered as MODE_NORMAL: at most three threads, 256 KiB per HTTP request and 64
 * KiB data chunks, shared as one lazily created instance. For example, a 600 KiB download gets
 * 600/256 = 2 threads, and 768 KiB or more gets 3.
 */
package cn.uc.downloadlib.strategy;

public class NormalModeStrategy extends AbsStrategy {
    private static final int DEFAULT_DOWNLOAD_THREAD_COUNT = 3;
    private static final int HTTP_REQUEST_SIZE = 256 * 1024;
    private static final int DATA_CHUNK_SIZE = 64 * 1024;

    private NormalModeStrategy() {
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

    public static NormalModeStrategy getInstance() {
        return Holder.INSTANCE;
    }

    public static class Holder {
        public static final NormalModeStrategy INSTANCE = new NormalModeStrategy();

        private Holder() {
        }
    }
}
