/*
 * Opens the output stream for a file and reports whether that stream can seek.
 */
package cn.uc.downloadlib.stream;

import java.io.File;
import java.io.IOException;

public interface IOutputStreamCreator {
    IDownloadFileOutputStream create(File file) throws IOException;

    boolean supportSeek();
}
