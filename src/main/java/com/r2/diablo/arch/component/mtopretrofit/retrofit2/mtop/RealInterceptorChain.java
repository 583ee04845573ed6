/*
 * Runs an ordered list of interceptors one link at a time: each call builds a new chain positioned
 * one index further and hands it to the interceptor at the current index, which passes control on
 * by calling proceed or enqueue on that next chain. The synchronous path returns the MtopResponse
 * back up through every link, while the callback path forwards the listener and returns nothing.
 * The interceptor list and request config are shared by all links; only the index and the business
 * object passed along can change.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.RequestConf;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.interceptor.Interceptor;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public class RealInterceptorChain implements Interceptor.Chain {
    private final List<Interceptor> interceptors;
    private final int index;
    private final MtopBusiness mtopBusiness;
    private final RequestConf requestConf;

    private int calls;

    public RealInterceptorChain(List<Interceptor> interceptors, int index, MtopBusiness mtopBusiness, RequestConf requestConf) {
        this.interceptors = interceptors;
        this.index = index;
        this.mtopBusiness = mtopBusiness;
        this.requestConf = requestConf;
    }

    @Override
    public void enqueue(MtopBusiness mtopBusiness, IRemoteBaseListener iRemoteBaseListener) {
        proceedStartChainRequestImpl(mtopBusiness, iRemoteBaseListener);
    }

    @Override
    public MtopResponse proceed(MtopBusiness mtopBusiness) {
        return proceedImpl(mtopBusiness);
    }

    public MtopResponse proceedImpl(MtopBusiness mtopBusiness) {
        // Precondition: the index must point at a real interceptor, so the last interceptor must
        // produce a response itself rather than calling proceed again.
        if (index >= interceptors.size()) throw new AssertionError();

        calls++;

        // The next link carries the business object given to this call, not the stored one, so an
        // interceptor can swap the request for the links after it while requestConf stays the
        // same.
        RealInterceptorChain next = new RealInterceptorChain(interceptors, index + 1, mtopBusiness, requestConf);
        Interceptor interceptor = interceptors.get(index);
        MtopResponse response = interceptor.intercept(next);

        // A null from any interceptor fails at the link that returned it, naming that interceptor,
        // instead of surfacing later up the chain.
        if (response == null) {
            throw new NullPointerException(
                    "interceptor " + interceptor + " returned null");
        }

        return response;
    }

    public void proceedStartChainRequestImpl(MtopBusiness mtopBusiness, IRemoteBaseListener iRemoteBaseListener) {
        if (index >= interceptors.size()) throw new AssertionError();

        calls++;

        // Built the same way as the synchronous path, so both paths walk the list in the same
        // order.
        RealInterceptorChain next = new RealInterceptorChain(interceptors, index + 1, mtopBusiness, requestConf);
        Interceptor interceptor = interceptors.get(index);
        // Nothing is returned here; the outcome reaches the caller only through the listener the
        // interceptors invoke.
        interceptor.interceptWithCallback(next, iRemoteBaseListener);
    }

    @Override
    public MtopBusiness request() {
        return mtopBusiness;
    }

    @Override
    public RequestConf requestConf() {
        return requestConf;
    }
}
