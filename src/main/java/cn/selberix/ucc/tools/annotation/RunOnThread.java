/*
 * Method annotation listing the ThreadType values a method is meant to run on; SOURCE retention
 * drops it at compile time.
 */
package cn.selberix.ucc.tools.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记该方法要在某个线程中执行
 */
@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface RunOnThread {

    ThreadType[] thread();

}
