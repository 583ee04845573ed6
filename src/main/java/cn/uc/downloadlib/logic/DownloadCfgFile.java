/*
 * Saves a task's progress as plain text in a file named after the destination path plus ".cfg".
 * The public fields are filled in first and then written by saveCfgData.
 */
package cn.uc.downloadlib.logic;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/** The task's progress beside its file: duration, last offset and the received segments. */
public class DownloadCfgFile {
    public long downloadDuration;
    public long lastRequestRangeOffset;
    public List<DownloadSegment> downloadingSegments;
    private final File mFile;

    public DownloadCfgFile(String destFilePath) {
        mFile = new File(destFilePath + ".cfg");
    }

    /**
     * FileWriter truncates the file, so each save replaces the whole file: the duration on one
     * line, the offset on the next, then one "start-end" line per segment. A null segment list
     * writes only the first two lines.
     */
    public void saveCfgData() throws IOException {
        try (FileWriter writer = new FileWriter(mFile)) {
            writer.write(downloadDuration + "\n" + lastRequestRangeOffset + "\n");
            if (downloadingSegments != null) {
                for (DownloadSegment s : downloadingSegments) {
                    writer.write(s + "\n");
                }
            }
        }
    }

    /**
     * The boolean result of File.delete is not checked, so a missing file or a failed delete
     * passes silently.
     */
    public void delete() {
        mFile.delete();
    }
}
