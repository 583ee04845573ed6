/*
 * Declares the real-time and offline upload-mode names as source-only string constants.
 */
package cn.selberix.ucc.core.export.dependencies.impl.stat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The upload mode.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UploadMode {

    String REAL_TIME = "real_time";

    String OFFLINE = "offline";
}
