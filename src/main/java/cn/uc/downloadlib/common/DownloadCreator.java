/*
 * Opens the output stream for a download file, creating any missing parent directories first.
 */
package cn.uc.downloadlib.common;

import cn.uc.downloadlib.stream.DownloadRandomAccessFileStream;
import cn.uc.downloadlib.stream.IDownloadFileOutputStream;

import java.io.File;
import java.io.IOException;

public class DownloadCreator {
    public static IDownloadFileOutputStream createDownloadOutputStream(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The stream is a random-access file stream, so chunks can be written at any offset.
        return new DownloadRandomAccessFileStream.Creator().create(file);
    }
}
