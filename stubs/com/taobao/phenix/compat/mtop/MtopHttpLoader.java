// Stand-in for the Phenix image library (not served by any registry): the default HTTP loader, over the network library (the anet stand-in).
package com.taobao.phenix.compat.mtop;

import android.content.Context;

import anetwork.channel.degrade.a_2;
import anetwork.channel.entity.e;

import com.taobao.phenix.loader.network.HttpLoader;

import java.util.Map;
import java.util.concurrent.Future;

public class MtopHttpLoader implements HttpLoader {
    private final Context context;
    private int connectTimeout;
    private int readTimeout;

    public MtopHttpLoader(Context context) {
        this.context = context;
    }

    @Override
    public void connectTimeout(int timeoutMillis) {
        connectTimeout = timeoutMillis;
    }

    @Override
    public void readTimeout(int timeoutMillis) {
        readTimeout = timeoutMillis;
    }

    @Override
    public Future<?> load(String url, Map<String, String> extras, FinishCallback callback) {
        e request = new e(url);
        request.a(connectTimeout);
        request.m(readTimeout);
        return new a_2(context).b(request, null, null, new MtopResponseListener(callback, extras));
    }
}
