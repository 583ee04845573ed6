/*
 * Ends the interceptor chain, since it touches nothing on the chain but request(): the blocking
 * path returns the request's syncRequest result, while the callback path registers the listener on
 * the request and only then starts it, returning at once.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.interceptor.Interceptor;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;

import mtopsdk.mtop.domain.MtopResponse;

/** The last interceptor: sends the request to the gateway. */
public class CallServerInterceptor implements Interceptor {
    @Override
    public MtopResponse intercept(Chain chain) {
        return chain.request().syncRequest();
    }

    @Override
    public void interceptWithCallback(Chain chain, IRemoteBaseListener listener) {
        chain.request().registerListener(listener).startRequest();
    }
}
