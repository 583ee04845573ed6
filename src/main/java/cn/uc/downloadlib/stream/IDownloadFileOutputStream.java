/*
 * The file sink a download writes to: it can set the length and seek before writing bytes.
 */
package cn.uc.downloadlib.stream;

import java.io.IOException;

public interface IDownloadFileOutputStream {
    void write(int b) throws IOException;

    void write(byte[] buffer, int start, int count) throws IOException;

    void setLength(long length) throws IOException;

    void seek(long position) throws IOException;

    void close() throws IOException;
}
