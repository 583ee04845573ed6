/*
 * A half-open byte range of the file, kept in mutable public fields.
 */
package cn.uc.downloadlib.logic;

/** Bytes [start, end) of the file. */
public class DownloadSegment {
    public long start;
    public long end;

    public DownloadSegment(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Gives the form the cfg file stores, for example "0-1024" for start 0 and end 1024.
     */
    @Override
    public String toString() {
        return start + "-" + end;
    }
}
