/*
 * Supplies the three executors the biz log runs on; LogStat uses the persist executor for its
 * cache and expiry cleanup and the upload executor for asynchronous uploads.
 */
package com.r2.diablo.atlog;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The threads of the biz log: building logs, storing them, and uploading them. */
public interface BizLogExecutor {
    Executor getCallExecutor();

    Executor getPersistExecutor();

    Executor getUploadExecutor();

    /** One thread each. */
    class DefBizLogExecutor implements BizLogExecutor {
        /**
         * Each single-thread executor runs its own stage's tasks one at a time in submission
         * order, while the three stages run independently of one another.
         */
        private final Executor mCall = Executors.newSingleThreadExecutor();
        private final Executor mPersist = Executors.newSingleThreadExecutor();
        private final Executor mUpload = Executors.newSingleThreadExecutor();

        @Override
        public Executor getCallExecutor() {
            return mCall;
        }

        @Override
        public Executor getPersistExecutor() {
            return mPersist;
        }

        @Override
        public Executor getUploadExecutor() {
            return mUpload;
        }
    }
}
