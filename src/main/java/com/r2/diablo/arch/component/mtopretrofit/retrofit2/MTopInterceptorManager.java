/*
 * Static lookup of the interceptors for an Mtop client. The private constructor blocks instances,
 * and any client, even null, gets an empty immutable list.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.interceptor.Interceptor;

import java.util.Collection;
import java.util.Collections;

import mtopsdk.mtop.intf.Mtop;

/** The interceptors that run first in the calls of an Mtop client; the app registers none. */
public final class MTopInterceptorManager {
    private MTopInterceptorManager() {
    }

    public static Collection<Interceptor> getInterceptors(Mtop mtop) {
        return Collections.emptyList();
    }
}
