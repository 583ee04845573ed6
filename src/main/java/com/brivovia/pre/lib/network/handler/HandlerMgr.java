/*
 * Carries network completion and cache callbacks onto the main thread and dispatches them there.
 * Listener wrappers build a HandlerParam and post it with ON_FINISHED or ON_CACHED to the lazily
 * created shared instance. handleMessage first drops messages whose task was canceled. It then
 * either lets the NetworkBusiness finish the response or delivers the cached event to the caller's
 * listener, and commits statistics around each path.
 */
package com.brivovia.pre.lib.network.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brivovia.pre.lib.network.domain.IRemoteBaseListener;
import com.brivovia.pre.lib.network.domain.IRemoteCacheListener;
import com.brivovia.pre.lib.network.domain.NetworkBusiness;
import com.brivovia.pre.lib.network.domain.NetworkCacheEvent;
import com.brivovia.pre.lib.network.domain.NetworkEvent;
import com.brivovia.pre.lib.network.domain.NetworkListener;
import com.brivovia.pre.lib.network.domain.SdkNetworkResponse;
import com.brivovia.pre.lib.network.ok.OKStatistics;

public class HandlerMgr extends Handler {

    private static final String TAG = "HandlerMgr";

    public static final int ON_FINISHED = 3;
    public static final int ON_CACHED = 4;
    /**
     * Shared handler bound to the main looper; volatile so the double-checked creation in
     * instance() publishes a fully built object to other threads.
     */
    private static volatile Handler mHandler = null;

    private HandlerMgr(Looper looper) {
        super(looper);
    }

    /**
     * Returns false for a null param or a canceled task, so handleMessage sends no callback. A
     * param with no NetworkBusiness still passes.
     */
    private boolean checkBeforeCallback(HandlerParam handlerMsg) {
        if (handlerMsg == null) {
            Log.e(TAG, "" + " HandlerMsg is null.");
            return false;
        }

        NetworkBusiness networkBusiness = handlerMsg.networkBusiness;
        if (networkBusiness != null) {
            networkBusiness.getSeqNo();
            if (handlerMsg.networkBusiness.isTaskCanceled()) {
                return false;
            }
        }
        return true;
    }

    public static HandlerParam getHandlerMsg(NetworkListener listener, NetworkEvent networkEvent,
                                             NetworkBusiness networkBusiness) {
        return new HandlerParam(listener, networkEvent, networkBusiness);
    }

    /**
     * Double-checked locking: the unsynchronized read covers the common case, and the second check
     * inside the lock stops two threads from each creating a handler.
     */
    public static Handler instance() {
        if (mHandler == null) {
            synchronized (HandlerMgr.class) {
                if (mHandler == null) {
                    mHandler = new HandlerMgr(Looper.getMainLooper());
                }
            }
        }
        return mHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        // The payload is always a HandlerParam, because both listener wrappers post one through
        // obtainMessage.
        HandlerParam handlerMsg = (HandlerParam) msg.obj;

        if (!checkBeforeCallback(handlerMsg)) {
            return;
        }

        String seqNo = handlerMsg.networkBusiness.getSeqNo();
        Object reqContext = handlerMsg.networkBusiness.getReqContext();
        switch (msg.what) {
            case ON_FINISHED:
                OKStatistics stat = null;
                long reqSize = 0L;

                // reqSize is the length of the response byte array, so a 512-byte body gives 512.
                // It stays 0 when there is no response, no stat or no bytes.
                if (handlerMsg.sdkNetworkResponse != null) {
                    stat = handlerMsg.sdkNetworkResponse.getStat();
                    if (stat != null) {
                        if (handlerMsg.sdkNetworkResponse.getBytedata() != null) {
                            reqSize = handlerMsg.sdkNetworkResponse.getBytedata().length;
                        }
                    }
                }

                handlerMsg.networkBusiness.doFinish(handlerMsg.sdkNetworkResponse);

                // Statistics are committed only after doFinish has handled the response, with the
                // size measured beforehand.
                if (stat != null) {
                    stat.reqSize = reqSize;
                    stat.commitStatData(true);
                }

                break;
            case ON_CACHED:
                NetworkCacheEvent cacheEvent = (NetworkCacheEvent) handlerMsg.event;
                if (cacheEvent == null) {
                    return;
                }


                // Cache statistics are committed before the listener runs, so an exception thrown
                // by the listener cannot stop them.
                if (cacheEvent.getSdkNetworkResponse() != null) {
                    OKStatistics cachestat = cacheEvent.getSdkNetworkResponse().getStat();
                    if (cachestat != null) {
                        cachestat.commitStatData(true);
                    }
                }

                try {
                    // Listeners without onCached get the cached response as an ordinary onSuccess.
                    // Any exception thrown there, including a failed cast, is caught and logged,
                    // so the main loop keeps running.
                    if (handlerMsg.listener instanceof IRemoteCacheListener) {
                        Log.i(TAG, seqNo + "listener onCached callback");
                        ((IRemoteCacheListener) handlerMsg.listener).onCached(
                                cacheEvent, reqContext);
                    } else {
                        Log.i(TAG, "listener onCached transfer to onSuccess callback");
                        ((IRemoteBaseListener) handlerMsg.listener).onSuccess(
                                handlerMsg.networkBusiness.getRequestType(),
                                handlerMsg.sdkNetworkResponse,
                                reqContext);
                    }
                } catch (Throwable e) {
                    Log.e(TAG, seqNo + "listener onCached callback error.", e);
                }

                break;
            default:
                break;
        }

        // Releases the message's reference to the param once it is handled; the early returns
        // above skip this.
        msg.obj = null;
    }
}
