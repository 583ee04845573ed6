/*
 * Adapts RandomAccessFile to the download output-stream interface. It opens the file in read-write
 * mode, so writes can land at any offset after seek and the file can be pre-sized with setLength.
 * The nested Creator builds one such stream per file and reports seek support as true.
 */
package cn.uc.downloadlib.stream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DownloadRandomAccessFileStream implements IDownloadFileOutputStream {
    private final RandomAccessFile randomAccess;

    public DownloadRandomAccessFileStream(File file) throws IOException {
        // "rw" creates the file when it is absent; an unopenable path throws an IOException here.
        randomAccess = new RandomAccessFile(file, "rw");
    }

    @Override
    public void write(int i) throws IOException {
        randomAccess.write(i);
    }

    @Override
    public void write(byte[] buffer, int start, int count) throws IOException {
        randomAccess.write(buffer, start, count);
    }

    @Override
    public void setLength(long length) throws IOException {
        randomAccess.setLength(length);
    }

    @Override
    public void seek(long posion) throws IOException {
        randomAccess.seek(posion);
    }

    @Override
    public void close() throws IOException {
        randomAccess.close();
    }

    public static class Creator implements IOutputStreamCreator {

        @Override
        public IDownloadFileOutputStream create(File file) throws IOException {
            return new DownloadRandomAccessFileStream(file);
        }

        @Override
        public boolean supportSeek() {
            return true;
        }
    }
}
