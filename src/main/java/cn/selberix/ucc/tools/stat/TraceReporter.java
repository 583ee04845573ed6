/*
 * Reports stat events through a StatReporter, filling each event with a map obtained from the
 * RecyclableMapImp pool or supplied by the caller. A trace starts with startTrace or
 * startTraceWith, which assign a new id, record the start time in timeMap and report trace_id; the
 * end methods remove that time and add ac_cost_time as elapsed milliseconds, and resumeTrace
 * resets the start. The AtomicLong and ConcurrentHashMap let traces start and end on different
 * threads. Maps are passed to the reporter and are not released here.
 */
package cn.selberix.ucc.tools.stat;

import android.os.SystemClock;

import cn.selberix.ucc.core.export.dependencies.StatReporter;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TraceReporter {

    /**
     * Seeded with the wall-clock milliseconds at construction and incremented once per started
     * trace, so a seed of N gives ids N, N+1 and so on.
     */
    private final AtomicLong idGenerator;

    /**
     * Trace id to start time from elapsedRealtime; an entry stays until an end method removes it
     * for that id.
     */
    private final ConcurrentHashMap<Long, Long> timeMap;
    private final StatReporter reporter;


    public TraceReporter(StatReporter reporter) {
        this.reporter = reporter;
        this.idGenerator = new AtomicLong(System.currentTimeMillis());
        this.timeMap = new ConcurrentHashMap<>();
    }

    public void report(String eventId, String pageId) {
        reporter.reportEvent(eventId, pageId, RecyclableMapImp.obtain());
    }

    public void report(String eventId, String pageId, RecyclableMapImp args) {
        reporter.reportEvent(eventId, pageId, args);
    }

    /**
     * Adds the "code" and "message" keys to a fresh pooled map.
     */
    public void reportCode(String eventId, String pageId, int code, String errorMsg) {
        RecyclableMapImp hashMap = RecyclableMapImp.obtain();
        hashMap.put("code", code);
        hashMap.put("message", errorMsg);
        reporter.reportEvent(eventId, pageId, hashMap);
    }

    /**
     * If the id was never started or was already ended, no ac_cost_time is added but the event is
     * still reported with trace_id, code and message.
     */
    public void endTraceWithError(long traceId, String eventId, String pageId, int errorCode, String errorMsg) {
        RecyclableMapImp args = RecyclableMapImp.obtain();
        Long startTime = timeMap.remove(traceId);
        if (startTime != null) {
            // elapsedRealtime is monotonic, so wall-clock changes do not affect the cost; a start
            // at 1000 and an end at 1350 gives 350.
            args.put("ac_cost_time", SystemClock.elapsedRealtime() - startTime);
        }
        args.put("trace_id", traceId);
        args.put("code", errorCode);
        args.put("message", errorMsg);
        reporter.reportEvent(eventId, pageId, args);
    }

    /**
     * Adds to the caller's map, which must not be null; when the id has no start time only
     * trace_id is added.
     */
    public void endTrace(long traceId, String eventId, String pageId, RecyclableMapImp args) {
        Long startTime = timeMap.remove(traceId);
        if (startTime != null) {
            args.put("ac_cost_time", SystemClock.elapsedRealtime() - startTime);
        }
        args.put("trace_id", traceId);
        reporter.reportEvent(eventId, pageId, args);
    }

    public long startTrace(String eventId, String pageId) {
        RecyclableMapImp args = RecyclableMapImp.obtain();
        // getAndIncrement is atomic, so concurrent starts get distinct ids.
        final long traceId = idGenerator.getAndIncrement();
        timeMap.put(traceId, SystemClock.elapsedRealtime());
        args.put("trace_id", traceId);
        reporter.reportEvent(eventId, pageId, args);
        return traceId;
    }

    public long startTraceWith(String eventId, String pageId, RecyclableMapImp args) {
        final long traceId = idGenerator.getAndIncrement();
        timeMap.put(traceId, SystemClock.elapsedRealtime());
        args.put("trace_id", traceId);
        reporter.reportEvent(eventId, pageId, args);
        return traceId;
    }

    /**
     * Overwrites any start time for the id, so a later end measures from this resume; the id need
     * not have been started before.
     */
    public void resumeTrace(long traceId, String eventId, String pageId, RecyclableMapImp hashMap) {
        timeMap.put(traceId, SystemClock.elapsedRealtime());
        hashMap.put("trace_id", traceId);
        reporter.reportEvent(eventId, pageId, hashMap);
    }

    public void endTraceById(long traceId, String eventId, String pageId) {
        // Removing the entry means a second end for the same id reports no ac_cost_time.
        Long startTime = timeMap.remove(traceId);
        RecyclableMapImp args = RecyclableMapImp.obtain();
        if (startTime != null) {
            args.put("ac_cost_time", SystemClock.elapsedRealtime() - startTime);
        }
        args.put("trace_id", traceId);
        reporter.reportEvent(eventId, pageId, args);
    }

    /**
     * Same steps as endTrace: the start time is removed, and cost and trace_id are added to the
     * caller's map.
     */
    public void finishTrace(long traceId, String eventId, String pageId, RecyclableMapImp args) {
        Long startTime = timeMap.remove(traceId);
        if (startTime != null) {
            args.put("ac_cost_time", SystemClock.elapsedRealtime() - startTime);
        }
        args.put("trace_id", traceId);
        reporter.reportEvent(eventId, pageId, args);
    }
}
