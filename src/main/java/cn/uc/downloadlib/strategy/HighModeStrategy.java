/*
 * Largest of the three presets the manager registers, used as MODE_HIGH and as the default mode:
 * at most five threads, 2 MiB per HTTP request and 256 KiB data chunks. It is shared as one
 * instance created on first getInstance call.
 */
package cn.uc.downloadlib.strategy;

public class HighModeStrategy extends AbsStrategy {
    private static final int DEFAULT_DOWNLOAD_THREAD_COUNT = 5;
    private static final int HTTP_REQUEST_SIZE = 2 * 1024 * 1024;
    private static final int DATA_CHUNK_SIZE = 256 * 1024;

    private HighModeStrategy() {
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

    public static HighModeStrategy getInstance() {
        return Holder.INSTANCE;
    }

    public static class Holder {
        public static final HighModeStrategy INSTANCE = new HighModeStrategy();

        private Holder() {
        }
    }
}
