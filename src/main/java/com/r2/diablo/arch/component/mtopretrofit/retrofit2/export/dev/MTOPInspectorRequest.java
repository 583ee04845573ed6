/*
 * Presents a captured network request to Stetho. Headers and body are taken from the request at
 * construction, and body() reformats the payload for display before handing it to the
 * RequestBodyHelper.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.dev;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import anet.channel.request.c;

import com.facebook.stetho.inspector.network.NetworkEventReporter;
import com.facebook.stetho.inspector.network.RequestBodyHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;

import org.json.JSONObject;

public class MTOPInspectorRequest extends MTOPInspectorHeaders implements NetworkEventReporter.InspectorRequest {

    private final String mRequestId;
    private final c mRequest;
    private RequestBodyHelper mRequestBodyHelper;
    private byte[] mBody;

    public MTOPInspectorRequest(String requestId, c req, RequestBodyHelper requestBodyHelper) {
        super(DevUtil.convertHeaders2(req.g()));
        mRequestId = requestId;
        mRequest = req;
        mRequestBodyHelper = requestBodyHelper;
        mBody = req.d();
    }

    /**
     * Overwrites mBody, so a later call works on bytes that are already formatted. For mtop
     * requests the URL-encoded body is decoded, a leading "data=" is stripped and the result is
     * parsed. A string ngMeta field is replaced by the object it encodes, so it prints as nested
     * JSON. Any failure there, including a body without ngMeta (getString throws), leaves mBody
     * raw, and only the generic pretty-print below applies.
     */
    @Override
    public byte[] body() throws IOException {
        if (mBody == null) {
            return null;
        }
        if (DevUtil.isMTOPRequest(mRequest)) {
            try {
                String bodyStr = new String(mBody);
                String decodeStr = URLDecoder.decode(bodyStr);
                String afterData = decodeStr.replaceAll("^data=", "");
                JSONObject jsonObject = new JSONObject(afterData);
                String ngMeta = jsonObject.getString("ngMeta");
                if (!TextUtils.isEmpty(ngMeta)) {
                    JSONObject ngM = new JSONObject(ngMeta);
                    jsonObject.put("ngMeta", ngM);
                    afterData = jsonObject.toString();
                }

                mBody = DevUtil.tryPrettyJSON(afterData).getBytes("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mBody = DevUtil.tryPrettyJSON(mBody);
        //更新body
        OutputStream body = mRequestBodyHelper.createBodySink(firstHeaderValue("Content-Encoding"));
        body.write(mBody);
        return mRequestBodyHelper.getDisplayBody();
    }

    @Nullable
    @Override
    public Integer friendlyNameExtra() {
        return null;
    }

    /**
     * For mtop requests, strips version segments and then "gw/": "/gw/demo.api/1.0/" becomes
     * "/gw/demo.api", then "/demo.api".
     */
    @Override
    public String friendlyName() {
        String path = mRequest.p().getPath();
        if (DevUtil.isMTOPRequest(mRequest)) {
            return path.replaceAll("\\/[0-9]+\\.[0-9]+\\/", "").replaceAll("gw/", "");
        }
        return path;
    }

    @Override
    public String id() {
        return mRequestId;
    }

    @Override
    public String method() {
        return mRequest.k();
    }

    @Override
    public String url() {
        return mRequest.q();
    }
}
