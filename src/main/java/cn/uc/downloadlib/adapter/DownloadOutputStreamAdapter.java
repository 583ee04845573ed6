/*
 * A thin pass-through to the file stream: callers seek to a chunk's offset and then write its
 * bytes, and close ends the stream.
 */
package cn.uc.downloadlib.adapter;

import cn.uc.downloadlib.download.DownloadTask;
import cn.uc.downloadlib.stream.IDownloadFileOutputStream;

import java.io.IOException;

/** The task's output file, written at the offsets the chunks carry. */
public class DownloadOutputStreamAdapter {
    private final DownloadTask mTask;
    private final IDownloadFileOutputStream mStream;

    public DownloadOutputStreamAdapter(DownloadTask task, IDownloadFileOutputStream stream) {
        mTask = task;
        mStream = stream;
    }

    /**
     * Each write lands at the position set by the last seek, so a seek must come before every
     * chunk's write.
     */
    public void seek(long position) throws IOException {
        mStream.seek(position);
    }

    public void write(byte[] buffer, int start, int count) throws IOException {
        mStream.write(buffer, start, count);
    }

    public void close() throws IOException {
        mStream.close();
    }
}
