/*
 * Hook pair around a commit; each call receives the log's BizLogBuilder.
 */
package com.r2.diablo.atlog;

/** Sees each log just before and just after it is committed. */
public interface BizLogTransformer {
    void beforeCommit(BizLogBuilder builder);

    void afterCommit(BizLogBuilder builder);
}
