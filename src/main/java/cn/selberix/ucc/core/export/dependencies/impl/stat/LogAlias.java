/*
 * Names the two log aliases; BizLogHub builds one LogStat for each, and unknown aliases fall back
 * to stat.
 */
package cn.selberix.ucc.core.export.dependencies.impl.stat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * desc     : 日志alias
 */
@Retention(RetentionPolicy.SOURCE)
public @interface LogAlias {

    String STAT = "stat";

    String TECH = "tech";
}
