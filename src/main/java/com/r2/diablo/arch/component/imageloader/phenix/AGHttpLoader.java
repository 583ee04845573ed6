/*
 * Downloads images for the Phenix loader by building a network request and handing it to a_2 with
 * a MtopResponseListener that relays the outcome to the given callback. The timeouts are stored by
 * connectTimeout and readTimeout and read at load time, so they stay 0 unless set before load.
 * Extras may supply a trace id and a numeric biz code. Subclasses can contribute extra headers
 * through addHeader.
 */
package com.r2.diablo.arch.component.imageloader.phenix;

import android.content.Context;
import android.text.TextUtils;

import anetwork.channel.degrade.a_2;
import anetwork.channel.entity.e;
import anetwork.channel.i;

import com.taobao.phenix.common.UnitedLog;
import com.taobao.phenix.compat.TBNetwork4Phenix;
import com.taobao.phenix.compat.mtop.MtopResponseListener;
import com.taobao.phenix.loader.network.HttpLoader;

import java.util.Map;
import java.util.concurrent.Future;

public class AGHttpLoader implements HttpLoader {
    private final Context mContext;
    private int mConnectTimeout;
    private int mReadTimeout;

    public AGHttpLoader(Context context) {
        mContext = context;
    }

    @Override
    public void connectTimeout(int timeoutMillis) {
        mConnectTimeout = timeoutMillis;
    }

    @Override
    public void readTimeout(int timeoutMillis) {
        mReadTimeout = timeoutMillis;
    }

    @Override
    public Future<?> load(final String url, Map<String, String> extras, final FinishCallback callback) {
        UnitedLog.dp("Network", url, "%s async download image", "AGHttpLoader");
        //step1. 创建一个http请求对象
        i request = new e(url);
        request.e(false);
        request.f(true);
        //step2. 设置连接超时和读超时时间。
        request.a(mConnectTimeout);
        request.m(mReadTimeout);

        request.addHeader("f-refer", "picture");

        // The trace id comes from the "f-traceId" extra. It is appended to the User-Agent after a
        // space only when it is non-empty and TBNetwork4Phenix.isUserAgentAddTraceId() returns
        // true; otherwise the plain agent string is sent.
        String traceId = null;
        if (extras != null) {
            traceId = extras.get("f-traceId");
            if (traceId != null) {
                request.d("f-traceId", traceId);
            }
        }
        if (TextUtils.isEmpty(traceId) || !TBNetwork4Phenix.isUserAgentAddTraceId()) {
            request.addHeader("User-Agent", "TBAndroid/Native");
        } else {
            request.addHeader("User-Agent", new StringBuilder(64).append("TBAndroid/Native").append(" ").append(traceId).toString());
        }
        if (extras != null) {
            String bizCode = extras.get("bundle_biz_code");
            if (bizCode != null) {
                try {
                    // A non-numeric "bundle_biz_code" is logged and skipped, so the request is
                    // still sent without it.
                    request.l(Integer.parseInt(bizCode));
                } catch (NumberFormatException e) {
                    UnitedLog.dp("Network", url, "%s get biz code from extras error=%s", "MtopHttpLoader", e);
                }
            }
        }
        // Headers from addHeader are added after the built-in ones; a null map adds nothing.
        Map<String, String> head = addHeader();
        if (head != null) {
            for (Map.Entry<String, String> stringStringEntry : head.entrySet()) {
                request.addHeader(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
        }
        // The Future returned by b is handed back to the caller, and the response reaches the
        // callback through the listener.
        return new a_2(mContext).b(request, null, null, new MtopResponseListener(callback, extras));
    }

    /**
     * This hook returns null here; subclasses override it to attach headers to every request.
     */
    public Map<String, String> addHeader() {
        return null;
    }
}
