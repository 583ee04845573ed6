/*
 * Defines the Mtop request interceptor chain: each Interceptor reads the current MtopBusiness and
 * RequestConf from a Chain and either answers itself or passes the request on through proceed
 * (blocking) or enqueue (listener).
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.interceptor;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.RequestConf;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;

import mtopsdk.mtop.domain.MtopResponse;

public interface Interceptor {
    MtopResponse intercept(Chain chain);

    void interceptWithCallback(Chain request, IRemoteBaseListener listener);

    public interface Chain {
        MtopBusiness request();

        MtopResponse proceed(MtopBusiness request);

        void enqueue(MtopBusiness request, IRemoteBaseListener listener);

        RequestConf requestConf();

    }
}
