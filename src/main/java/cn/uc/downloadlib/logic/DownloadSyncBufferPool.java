/*
 * A producer–consumer pool of byte chunks, all the strategy's chunk size. Reading threads take an
 * empty chunk, fill it and commit it as full. The writer takes full chunks in commit order, writes
 * them and returns them as empty. New chunks are allocated only when no empty chunk is waiting.
 */
package cn.uc.downloadlib.logic;

import cn.uc.downloadlib.strategy.IStrategy;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Chunks of the strategy's size passed between the reading threads, which fill them, and the
 * file IO looper, which writes them and gives them back empty.
 */
public class DownloadSyncBufferPool {
    private final int mChunkSize;
    private final LinkedList<DataChunk> mEmpty = new LinkedList<>();
    private final LinkedList<DataChunk> mFull = new LinkedList<>();

    public DownloadSyncBufferPool(IStrategy strategy) {
        mChunkSize = strategy.getDataChunkSize();
    }

    public synchronized DataChunk obtainEmptyDataChunk() {
        // A reused chunk keeps its old bytes, but start and end are zeroed so it reports size 0
        // until refilled.
        DataChunk chunk = mEmpty.isEmpty() ? new DataChunk(mChunkSize) : mEmpty.removeFirst();
        chunk.start = 0;
        chunk.end = 0;
        return chunk;
    }

    public synchronized void commitFullDataChunk(DataChunk chunk) {
        mFull.add(chunk);
    }

    /** Up to count full chunks; count below 1 takes them all. */
    public synchronized List<DataChunk> obtainFullDataChunks(int count) {
        List<DataChunk> list = new ArrayList<>();
        // Chunks leave in the order they were committed. An empty list means nothing is full; the
        // call never waits.
        while (!mFull.isEmpty() && (count < 1 || list.size() < count)) {
            list.add(mFull.removeFirst());
        }
        return list;
    }

    public synchronized void commitEmptyDataChunk(DataChunk chunk) {
        mEmpty.add(chunk);
    }

    /**
     * start and end are public and set by the caller; size is their difference, with no check that
     * they fit the buffer.
     */
    public static class DataChunk {
        public long start;
        public long end;
        public final byte[] buffer;

        DataChunk(int size) {
            buffer = new byte[size];
        }

        public long size() {
            return end - start;
        }
    }
}
