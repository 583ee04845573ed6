/*
 * Drives the download library through the IUCDownloadManager from DownloadUtil against
 * StandInServer. start installs a custom strategy and switches to it, and stop resets the retry
 * count and the mode on the shared singletons. create builds and starts a task whose state
 * callbacks push short event strings into a blocking queue. next takes those strings off the queue
 * in order on the test thread, so each test asserts the exact sequence of task states. Progress
 * updates push nothing; one task can instead stop itself on its first progress to exercise pause
 * and resume.
 */
package cn.uc.downloadlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.uc.downloadlib.listener.ITaskStateEvent;
import cn.uc.downloadlib.logic.DownloadConfig;
import cn.uc.downloadlib.parameter.GetTaskId;
import cn.uc.downloadlib.parameter.TaskInfo;
import cn.uc.downloadlib.parameter.TaskParam;
import cn.uc.downloadlib.strategy.AbsStrategy;
import cn.uc.downloadlib.strategy.DownloadStrategyManager;

import com.r2.diablo.base.downloader.DownloadUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import cn.uc.downloadlib.common.FileIOLooper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Tasks of the download library, through DownloadUtil, against the stand-in file server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadLibTest {
    private static final String DATA = "mtop/mtop.brivovia.cscore.preinstall.config.json";
    private StandInServer server;
    /**
     * getAndSet stops the task on the first progress only. After the resume, later progress leaves
     * the task running.
     */
    private final AtomicBoolean paused = new AtomicBoolean();
    /**
     * Callbacks arrive on download threads, and the blocking queue hands them to the test thread
     * in the order they were added.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * The lambda returns each url unchanged.
     */
    private final IUCDownloadManager manager = DownloadUtil.getDownloader(url -> url);

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        // 3 threads, 100-byte requests, 32-byte chunks
        DownloadStrategyManager.getInstance().setCustomStrategy(DownloadStrategyManager.MODE_CUSTOM, new AbsStrategy() {
            public int getDownloadThreadCount() { return 3; }
            public int getHttpRequestSize() { return 100; }
            public int getDataChunkSize() { return 32; }
        });
        DownloadStrategyManager.getInstance().switchDownloadMode(DownloadStrategyManager.MODE_CUSTOM);
    }

    @After
    public void stop() {
        server.stop();
        // DownloadConfig and DownloadStrategyManager are singletons, so the retry count of 1 and
        // the custom mode would otherwise carry into later tests.
        DownloadConfig.getInstance().setRetryCount(3);
        DownloadStrategyManager.getInstance().switchDownloadMode(DownloadStrategyManager.MODE_HIGH);
    }

    private long create(String url, File file, boolean pauseOnFirstProgress) {
        TaskParam param = new TaskParam();
        GetTaskId id = new GetTaskId();
        param.mUrl = url;
        // The task receives the file's directory and its name separately.
        param.mFilePath = file.getParent();
        param.mFileName = file.getName();
        param.mTaskStateEvent = new ITaskStateEvent() {
            public void onPrepare() { events.add("prepare"); }
            public void onReceiveFileLength(long length, long contentLength) { events.add("length " + length); }
            public void onProgressUpdate(long received, long size, long speed) {
                if (pauseOnFirstProgress && !paused.getAndSet(true)) {
                    manager.stopTask(id.getTaskId());
                }
            }
            public void onComplete(long received, long time, long speed) { events.add("complete " + received); }
            public void onPause() { events.add("pause"); }
            public void onError(long retry, Throwable throwable, int code) { events.add("error " + code); }
            public void onRetry(int retry, int responseCode) { events.add("retry " + retry); }
        };
        // createTask fills id with the new task id, and both calls must return 10000.
        assertEquals(10000, manager.createTask(param, id));
        assertEquals(10000, manager.startTask(id.getTaskId()));
        return id.getTaskId();
    }

    private String next() throws InterruptedException {
        // After 10 s with no event, next returns "timeout", so a failing assertEquals shows that
        // text instead of null.
        String event = events.poll(10, TimeUnit.SECONDS);
        return event == null ? "timeout" : event;
    }

    @Test
    public void downloadsInRangesWithStrategyThreads_pausesAndResumes() throws Exception {
        byte[] expected = server.dataFile(DATA);
        File file = File.createTempFile("download", ".bin");
        long id = create(server.baseUrl() + "/files/" + DATA, file, true);
        assertEquals("prepare", next());
        assertEquals("length " + expected.length, next());
        // The stop made in onProgressUpdate yields pause before any complete.
        assertEquals("pause", next());
        // Starting the paused task again runs prepare a second time and then finishes the file.
        manager.startTask(id);
        assertEquals("prepare", next());
        assertEquals("complete " + expected.length, next());
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        List<String> ranges = new CopyOnWriteArrayList<>();
        for (StandInServer.Request r : server.received()) {
            ranges.add(r.header("Range"));
        }
        // The server must have seen a bytes=0-0 request, the strategy's first 100-byte range 0-99,
        // and more than six requests in all. The list's text serves as the failure message.
        assertTrue(ranges.toString(), ranges.contains("bytes=0-0") && ranges.contains("bytes=0-99") && ranges.size() > 6);
        TaskInfo info = new TaskInfo();
        assertEquals(10000, manager.getTaskInfo(id, info));
        // mDownloadedSize holds the whole file.
        assertEquals(expected.length, info.mDownloadedSize);
    }

    @Test
    public void errorsEndWithTheirCode_connectionFailuresAreRetried() throws Exception {
        File file = File.createTempFile("download", ".bin");
        create("not a url", file, false);
        assertEquals("prepare", next());
        // A malformed url ends in error 1001 with no retry event; a missing file on the server
        // ends in 1003.
        assertEquals("error 1001", next());
        create(server.baseUrl() + "/files/missing.apk", file, false);
        assertEquals("prepare", next());
        assertEquals("error 1003", next());

        // With one retry, the connection failure gives retry 1, then one more attempt, then the
        // error.
        DownloadConfig.getInstance().setRetryCount(1);
        String url = server.baseUrl() + "/files/" + DATA;
        // With the server stopped, every connection fails.
        server.stop();
        long id = create(url, file, false);
        assertEquals("prepare", next());
        assertEquals("retry 1", next());
        // the retry waits 500 ms of the looper clock
        shadowOf(FileIOLooper.getFileIOLooper()).idleFor(Duration.ofSeconds(1));
        // The second prepare arrives only after the file IO looper has passed the retry delay;
        // without that idle, next would time out.
        assertEquals("prepare", next());
        assertEquals("error 1002", next());
        TaskInfo info = new TaskInfo();
        manager.getTaskInfo(id, info);
        // The task keeps its last error code, which getTaskInfo reports.
        assertEquals(1002, info.mErrorCode);
    }
}
