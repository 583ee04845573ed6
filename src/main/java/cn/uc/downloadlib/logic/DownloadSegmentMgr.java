/*
 * Tracks which bytes of the file have arrived as a sorted list of ranges that do not overlap. From
 * that list it derives the received total, whether the file is complete, the end of the last range
 * and the gaps still missing. Every method locks the instance, so reading threads and the writer
 * can share it.
 */
package cn.uc.downloadlib.logic;

import java.util.ArrayList;
import java.util.List;

/** The received parts of a file, merged, and the parts still missing. */
public class DownloadSegmentMgr {
    private final List<DownloadSegment> mSegments = new ArrayList<>();
    /**
     * -1 means the length is not known yet; while it is, isDownloadComplete stays false and no
     * tail gap is reported.
     */
    private long mFileLength = -1;

    public synchronized void setFileLength(long fileLength) {
        mFileLength = fileLength;
    }

    public synchronized long getFileLength() {
        return mFileLength;
    }

    /**
     * Each stored range that overlaps or touches the new one is folded into it; the others are
     * kept. Example: with [0,10) and [20,30) stored, adding [10,20) absorbs both, because neither
     * satisfies end < 10 or start > 20, and leaves one range [0,30). Sorting by start keeps
     * getMissingSegments and getLastSegmentOffset correct.
     */
    public synchronized void addRecvSegment(DownloadSegment segment) {
        long start = segment.start;
        long end = segment.end;
        List<DownloadSegment> merged = new ArrayList<>();
        for (DownloadSegment s : mSegments) {
            if (s.end < start || s.start > end) {
                merged.add(s);
            } else {
                start = Math.min(start, s.start);
                end = Math.max(end, s.end);
            }
        }
        merged.add(new DownloadSegment(start, end));
        java.util.Collections.sort(merged, (a, b) -> Long.compare(a.start, b.start));
        mSegments.clear();
        mSegments.addAll(merged);
    }

    /**
     * The plain sum is correct only because addRecvSegment never leaves overlapping ranges.
     */
    public synchronized long getReceivedSize() {
        long size = 0;
        for (DownloadSegment s : mSegments) {
            size += s.end - s.start;
        }
        return size;
    }

    public synchronized boolean isDownloadComplete() {
        // A known length of 0 counts as complete with nothing received.
        return mFileLength >= 0 && getReceivedSize() >= mFileLength;
    }

    /** The end of the last received part. */
    public synchronized long getLastSegmentOffset() {
        return mSegments.isEmpty() ? 0 : mSegments.get(mSegments.size() - 1).end;
    }

    /**
     * The returned list is a new ArrayList, but it holds the same segment objects as this manager.
     */
    public synchronized List<DownloadSegment> getDownloadSegmets() {
        return new ArrayList<>(mSegments);
    }

    /** The parts not yet received, up to the file length. */
    public synchronized List<DownloadSegment> getMissingSegments() {
        // Example: ranges [0,10) and [20,30) with length 50 give [10,20) and [30,50). pos only
        // grows, so a gap is added only where a range starts past everything before it.
        List<DownloadSegment> missing = new ArrayList<>();
        long pos = 0;
        for (DownloadSegment s : mSegments) {
            if (s.start > pos) {
                missing.add(new DownloadSegment(pos, s.start));
            }
            pos = Math.max(pos, s.end);
        }
        if (pos < mFileLength) {
            missing.add(new DownloadSegment(pos, mFileLength));
        }
        return missing;
    }

    /**
     * Returns the manager to its initial state: no ranges and an unknown length.
     */
    public synchronized void reset() {
        mSegments.clear();
        mFileLength = -1;
    }
}
