/*
 * Builds user-track events as string maps. Launch events carry start, end and duration plus the
 * current page name, and page events capture the page name when they are made. Each handler builds
 * one event per measurement and hands it to DiabloUserTrackImpl's record.
 */
package com.r2.diablo.sdk.diablousertrack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event builders of the user track and the launch timings it records. Every event goes through
 * DiabloUserTrackImpl.record, so events made before UT is initialized wait there until it is.
 */
public class DiabloUserTrack {

    /**
     * An event is the map of its fields; "page_name" and "action_id" are read by UTRecordApi.
     */
    public static class BaseEventBuilder {
        /**
         * Fields by name; the last put of a key wins.
         */
        private final Map<String, String> params = new HashMap<>();

        /**
         * Package-private and chainable, so only code in this package adds fields other than
         * event_type.
         */
        BaseEventBuilder put(String key, String value) {
            params.put(key, value);
            return this;
        }

        public BaseEventBuilder withEventType(String eventType) {
            return put("event_type", eventType);
        }

        public Map<String, String> build() {
            // A copy, so later puts don't change a map that was already built.
            return new HashMap<>(params);
        }

        /**
         * Sends the event as a UT custom hit named by its action_id, on its page.
         */
        public void send() {
            UTRecordApi.recordCustom(this);
        }
    }

    /**
     * An event of the page that is current when the builder is made.
     */
    public static class PageEventBuilder extends BaseEventBuilder {
        public PageEventBuilder() {
            // The page current at construction, not at send.
            put("page_name", DiabloUserTrackImpl.getInstance().getCurPageName());
        }

        public String getPageName() {
            return build().get("page_name");
        }
    }

    /**
     * One finished launch task: its id and name, start and end time (ms) and the thread it ran on.
     */
    public static class DiabloTask {
        final String taskId;
        final String taskName;
        final long startTime;
        final long endTime;
        final String thread;

        public DiabloTask(String taskId, String taskName, long startTime, long endTime, String thread) {
            this.taskId = taskId;
            this.taskName = taskName;
            this.startTime = startTime;
            this.endTime = endTime;
            this.thread = thread;
        }
    }

    /**
     * Example: start 1000 and end 1450 give start_time "1000", end_time "1450" and duration "450".
     * The page name is the one current when the event is built.
     */
    private static BaseEventBuilder launchEvent(String action, long startTime, long endTime) {
        return new BaseEventBuilder().withEventType("launch")
                .put("page_name", DiabloUserTrackImpl.getInstance().getCurPageName())
                .put("action_id", action)
                .put("start_time", String.valueOf(startTime))
                .put("end_time", String.valueOf(endTime))
                .put("duration", String.valueOf(endTime - startTime));
    }

    /**
     * All launch stages up to the main idle stage are done: the time from app start to now.
     */
    public static void handleAllTasksDone(long appStartTime, long now) {
        DiabloUserTrackImpl.getInstance().record(launchEvent("all_tasks_done", appStartTime, now));
    }

    /**
     * The tasks of one finished stage, one event each.
     */
    public static void handleMultipleTasksDone(List<DiabloTask> tasks) {
        // An empty list records nothing. Every task gets its own launch event with action
        // task_done and its id, name and thread.
        for (DiabloTask task : tasks) {
            DiabloUserTrackImpl.getInstance().record(launchEvent("task_done", task.startTime, task.endTime)
                    .put("task_id", task.taskId)
                    .put("task_name", task.taskName)
                    .put("thread", task.thread));
        }
    }

    /**
     * The main page can be used: the time from app start to now.
     */
    public static void handleMainPageUsable(long appStartTime, long now) {
        // Same shape as all_tasks_done, with action main_page_usable.
        DiabloUserTrackImpl.getInstance().record(launchEvent("main_page_usable", appStartTime, now));
    }
}
