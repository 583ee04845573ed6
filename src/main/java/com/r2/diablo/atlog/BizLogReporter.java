package com.r2.diablo.atlog;

import com.r2.diablo.arch.component.aclog.IAcLogReport;

/**
 * Supplies the uploader for each log alias. It is passed in at init.
 */
public interface BizLogReporter {

    /**
     * @param logAlias 日志别名
     * @return IAcLogReport
     */
    IAcLogReport createLogReporter(String logAlias);

}
