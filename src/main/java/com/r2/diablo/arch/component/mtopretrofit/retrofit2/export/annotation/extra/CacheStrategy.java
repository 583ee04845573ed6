/*
 * Runtime-retained method annotation, readable by reflection on a service interface method. Its
 * required CacheType picks NET, CACHE or CACHE_AND_NET for that method's calls.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.CacheType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** How the call uses the response cache. */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CacheStrategy {
    CacheType value();
}
