/*
 * Routes messages posted to the given looper to the matching method of one BaseDownloadTask, so
 * every call below runs on that looper's thread in posting order. Codes 3 and 10 both start a
 * download with the IStrategy carried in obj, code 6 passes arg1 and code 8 passes the Throwable
 * in obj. Codes outside this table are dropped without effect.
 */
package cn.uc.downloadlib.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.downloadlib.strategy.IStrategy;

/** Runs the numbered requests of BaseDownloadTask on its looper. */
public class DownloadTaskHandler extends Handler {
    private final BaseDownloadTask mTask;

    public DownloadTaskHandler(Looper looper, BaseDownloadTask task) {
        super(looper);
        mTask = task;
    }

    @Override
    public void handleMessage(Message msg) {
        // The cast of obj is unchecked: a message with code 3, 10 or 8 whose obj has another type
        // throws ClassCastException on the looper thread.
        switch (msg.what) {
            case 1:
                mTask.handleCreateTask();
                break;
            case 2:
                mTask.handleReleaseTask();
                break;
            case 3:
            case 10:
                mTask.tryStartDownload((IStrategy) msg.obj);
                break;
            case 4:
                mTask.handleStopTask();
                break;
            case 5:
                mTask.handleWriteData();
                break;
            case 6:
                mTask.onProgressUpdate(msg.arg1);
                break;
            case 7:
                mTask.onDownloadComplete();
                break;
            case 8:
                mTask.onDownloadThreadError((Throwable) msg.obj);
                break;
            case 9:
                mTask.handleResetTask();
                break;
            case 11:
                mTask.onHijackError();
                break;
            default:
                break;
        }
    }
}
