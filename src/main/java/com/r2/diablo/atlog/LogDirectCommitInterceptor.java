/*
 * One predicate keyed by log alias; true marks that alias for direct commit.
 */
package com.r2.diablo.atlog;

/** Says which log aliases are sent at once as well as kept. */
public interface LogDirectCommitInterceptor {
    boolean shouldInterceptor(String logAlias);
}
