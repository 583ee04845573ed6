/*
 * Reporter factory that BizLogContext uses until init supplies another. Each reporter it creates
 * sends nothing and immediately tells a non-null listener that the upload succeeded.
 */
package com.r2.diablo.atlog;

import com.r2.diablo.arch.component.aclog.IAcLogReport;
import com.r2.diablo.arch.component.aclog.IAcLogReportListener;

import java.util.Collection;

/**
 * 空实现，直接回调上传成功
 */
public class EmptyLogReport implements BizLogReporter {

    @Override
    public IAcLogReport createLogReporter(String logAlias) {
        // Builds a new reporter per call. A null listener makes an upload do nothing.
        return new IAcLogReport() {
            @Override
            public void upload(String logContent, IAcLogReportListener listener) {
                if (listener != null) {
                    listener.onUploadSuccess();
                }
            }

            public void upload(Collection<String> logList, IAcLogReportListener listener) {
                if (listener != null) {
                    listener.onUploadSuccess();
                }
            }
        };
    }
}
