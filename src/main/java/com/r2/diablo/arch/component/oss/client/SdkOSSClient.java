/*
 * Uploads local files to Alibaba Cloud OSS, either as a single put or as a resumable multipart
 * upload, and reports progress, success and failure through SdkOssCallback or a blocking
 * SdkOSSResult. Async public methods check the file and run doAsyncFileUpload or
 * doAsyncResumeFileUpload on a TaskExecutor worker, while sync methods run them on the caller's
 * thread and wait. Both paths obtain an OSSClient from getOssClient, which lazily builds the
 * credential provider from the current SdkOssConfig and SdkOSSService, requests a token and caches
 * the client until the token turns invalid or destroy() drops the provider. Bucket, object keys
 * and public URLs all come from that provider.
 */
package com.r2.diablo.arch.component.oss.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;
import com.r2.diablo.arch.component.oss.client.config.SdkOssConfig;
import com.r2.diablo.arch.component.oss.client.sts.SdkOSSAuthCredentialsProvider;
import com.r2.diablo.arch.component.oss.client.sts.SdkOSSService;
import com.r2.diablo.arch.component.oss.client.sts.SdkOSSServiceImpl;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * oss 客户端
 */
public class SdkOSSClient {

    /**
     * The credential provider is built once from the config and kept until destroy(). The cached
     * client is rebuilt whenever it is missing, the provider is gone, or the provider reports an
     * invalid token.
     */
    private SdkOSSAuthCredentialsProvider mCredentialProvider;
    /**
     * Lazily created by getOssConfig, replaced by setOssConfig and cleared by destroy; its app id
     * and secret are read only when the provider is created, while its connect settings are read
     * on every client rebuild.
     */
    private SdkOssConfig mOssConfigCache;
    private OSSClient mOssClientCache;
    /**
     * Defaults to SdkOSSServiceImpl; a replacement set through setOssService reaches the provider
     * only when the provider is next created.
     */
    private SdkOSSService mOssService;

    /**
     * Kept as the application context so the client does not hold on to a shorter-lived context
     * such as an Activity.
     */
    private Context mContext;

    private static final String CLASS_NAME = SdkOSSClient.class.getSimpleName();
    // oss 回调参数
    private HashMap<String, String> mCallbackParams = new HashMap<>();
    /**
     * Fixed start of every callback body: the ${object} and ${size} placeholders are filled in by
     * OSS with the uploaded key and its size.
     */
    private final String mCallbackStr = "\"object\":\"${object}\",\"size\":${size}";

    /**
     * Only the application context is stored; the config and provider are built on the first
     * upload, not here.
     */
    public SdkOSSClient(Context context) {
        this.mContext = context.getApplicationContext();
        mOssService = new SdkOSSServiceImpl();
    }

    /**
     * Wraps the fixed object/size pair and each caller entry in braces, e.g. {"uid":"${x:uid}"}
     * gives {"object":"${object}","size":${size},"uid":${x:uid}}. Keys are quoted but values are
     * appended raw, so callers must supply string values already quoted; a null or empty map
     * yields just the two fixed fields.
     */
    private String buildCallbackParams(Map<String, String> callbackArgs) {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append(mCallbackStr);
        if (callbackArgs != null && callbackArgs.size() > 0) {
            for (Map.Entry<String, String> element : callbackArgs.entrySet()) {
                sb.append(',');
                sb.append('\"' + element.getKey() + '\"' + ':');
                sb.append(element.getValue());
            }
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns null when the token request fails, which getOssClient passes on and the upload
     * methods turn into an onUploadFailure call.
     */
    private OSSClient createOssClient(Context context) {
        SdkOssConfig ossConfig = getOssConfig();
        // The provider survives client rebuilds, so a new config's app id or secret take effect
        // only after destroy() clears it.
        if (mCredentialProvider == null) {
            mCredentialProvider = new SdkOSSAuthCredentialsProvider(ossConfig.getAppId(),
                ossConfig.getAppSerect(), mOssService, this);
        }

        // 获取token
        if (!mCredentialProvider.requestAuthCredential()) {
            return null;
        }

        // Timeouts, concurrency and retry count are copied from the config each time a client is
        // built.
        SdkOssConfig.OssConnectConfig ossConnectConfig = ossConfig.getConnectConfig();
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(ossConnectConfig.connectTimeOut);
        conf.setSocketTimeout(ossConnectConfig.socketTimeOut);
        conf.setMaxConcurrentRequest(ossConnectConfig.maxConcurrentRequest);
        conf.setMaxErrorRetry(ossConnectConfig.maxRetry);
        // The endpoint is read only after requestAuthCredential succeeds, so it reflects the token
        // just obtained.
        return new OSSClient(context, mCredentialProvider.getEndPoint(), mCredentialProvider, conf);
    }

    /**
     * Synchronous up to the enqueue: resolves the client, builds the put request and returns the
     * SDK task, or returns null after reporting failure through the callback. The callback then
     * fires again only from the SDK on completion.
     */
    private OSSAsyncTask<PutObjectResult> doAsyncFileUpload(final Context context,
                                                            final File uploadFile,
                                                            String dir,
                                                            String objectId,
                                                            Map<String, String> callbackInfo,
                                                            Map<String, String> extInfo,
                                                            final SdkOssCallback callback) {
        // A null or empty object id falls back to the file's own name, e.g. "a.jpg".
        if (TextUtils.isEmpty(objectId)) {
            objectId = uploadFile.getName();
        }
        // 获取OssClient 客户端
        final OSSClient client = getOssClient(context);
        if (client == null) {
            if (callback != null) {
                callback.onUploadFailure(objectId, new ClientException("请求token失败"), null);
            }
            return null;
        }

        // The key combines the requested directory and object id via the provider; an empty key is
        // reported as an unauthorised or wrong remote path.
        final String objectKey = mCredentialProvider.genObjectKey(dir, objectId);
        final String bucketName = mCredentialProvider.getBucket();
        final PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, uploadFile.getAbsolutePath());
        if(TextUtils.isEmpty(objectKey)) {
            if (callback != null) {
                callback.onUploadFailure(objectId, new ClientException("远端路径不正确！请确认目录是否已授权"), null);
            }
            return null;
        }

        // Server callback settings are attached only when callbackInfo is given; extInfo alone is
        // ignored.
        if (callbackInfo != null) {
            // Copied so the per-request callbackBody never lands in the shared field.
            HashMap<String, String> callbackParams = new HashMap<>(mCallbackParams);
            callbackParams.put("callbackBody", buildCallbackParams(callbackInfo));
            put.setCallbackParam(callbackParams);
            if (extInfo != null) {
                put.setCallbackVars(extInfo);//设置参数值
            }
        }

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // E.g. 512 of 2048 bytes logs 25.0; float division means a zero total logs NaN or
                // Infinity instead of throwing.
                logDebug(CLASS_NAME, "doAsyncFileUpload", "percentage: " + (float) currentSize / totalSize * 100.0F);
                if (callback != null) {
                    callback.onUploadProgress(request.getObjectKey(), currentSize, totalSize);
                }
            }
        });

        return client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>(){
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String notifyText = result.getServerCallbackReturnBody();
                logDebug(CLASS_NAME, "doAsyncFileUpload", "upload succ: " + objectKey + ",body: " + notifyText);
                // The provider is null here only if destroy() ran while the upload was in flight;
                // then the server callback body is reported in place of a public URL.
                if (mCredentialProvider != null) {
                    // 生成外链
                    String fileUrl = mCredentialProvider.genPublishUrl(objectKey);
                    if (callback != null) {
                        callback.onUploadSuccess(request.getObjectKey(), fileUrl);
                    }
                } else if (callback != null) {
                    callback.onUploadSuccess(request.getObjectKey(), notifyText);
                }
            }

            // Either exception may be null, so both are null-checked before logging and the pair
            // is forwarded unchanged.
            @Override
            public void onFailure(PutObjectRequest request, ClientException cEx, ServiceException sEx) {
                logDebug(CLASS_NAME, "doAsyncFileUpload", "upload failed: " + objectKey +
                    ",cex: " + ((cEx == null) ? "null" : cEx.getMessage()) +
                    ",sex: " + ((sEx == null) ? "null" : sEx.getRawMessage()));
                if (callback != null) {
                    callback.onUploadFailure(request.getObjectKey(), cEx, sEx);
                }
            }
        });
    }

    /**
     * Same flow as doAsyncFileUpload, but the key has no directory part and the upload is
     * multipart with progress recorded on disk so an interrupted upload can continue.
     */
    private OSSAsyncTask<ResumableUploadResult> doAsyncResumeFileUpload(final Context context,
                                                                        final File uploadFile,
                                                                        String objectId,
                                                                        Map<String, String> callbackInfo,
                                                                        Map<String, String> extInfo,
                                                                        final SdkOssCallback callback) {
        if (TextUtils.isEmpty(objectId)) {
            objectId = uploadFile.getName();
        }

        // 获取OssClient 客户端
        final OSSClient client = getOssClient(context);
        if (client == null) {
            if (callback != null) {
                callback.onUploadFailure(objectId, new ClientException("请求媒体云token失败"), null);
            }
            return null;
        }

        // Unlike the put path, an empty key is not checked here and goes straight into the
        // request.
        final String objectKey = mCredentialProvider.genObjectKey(objectId);
        final String bucketName = mCredentialProvider.getBucket();

        // 断点续传
        File recordDir = new File(context.getCacheDir() + File.separator + "oss-record");
        // The record directory under the app cache holds resume state; the mkdirs result is not
        // checked.
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }

        ResumableUploadRequest request = new ResumableUploadRequest(bucketName, objectKey,
            uploadFile.getAbsolutePath(), recordDir.getAbsolutePath());

        if (callbackInfo != null) {
            HashMap<String, String> callbackParams = new HashMap<>(mCallbackParams);
            callbackParams.put("callbackBody", buildCallbackParams(callbackInfo));
            request.setCallbackParam(callbackParams);
            if (extInfo != null) {
                request.setCallbackVars(extInfo);//设置参数值
            }
        }

        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                logDebug(CLASS_NAME, "doAsyncResumeFileUpload", "percentage: " + (float) currentSize / totalSize * 100.0F);
                if (callback != null) {
                    callback.onUploadProgress(request.getObjectKey(), currentSize, totalSize);
                }
            }
        });

        return client.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>(){
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                String notifyText = result.getServerCallbackReturnBody();
                logDebug(CLASS_NAME, "doAsyncResumeFileUpload", "upload succ: " + objectKey + ",body: " + notifyText);
                // As in the put path, a provider cleared by destroy() switches the success value
                // to the server callback body.
                if (mCredentialProvider != null) {
                    // 生成外链
                    String fileUrl = mCredentialProvider.genPublishUrl(objectKey);
                    if (callback != null) {
                        callback.onUploadSuccess(request.getObjectKey(), fileUrl);
                    }
                } else if (callback != null) {
                    callback.onUploadSuccess(request.getObjectKey(), notifyText);
                }
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException cEx, ServiceException sEx) {
                logDebug(CLASS_NAME, "doAsyncResumeFileUpload", "upload failed: " + objectKey +
                    ",cex: " + ((cEx == null) ? "null" : cEx.getMessage()) +
                    ",sex: " + ((sEx == null) ? "null" : sEx.getRawMessage()));
                if (callback != null) {
                    callback.onUploadFailure(request.getObjectKey(), cEx, sEx);
                }
            }
        });
    }

    /**
     * Checked once without the lock and again inside the class-wide lock, so a thread that waited
     * reuses the client another thread has just built instead of requesting a second token.
     */
    private OSSClient getOssClient(Context context) {
        if (isClientInvalid()) {
            synchronized (SdkOSSClient.class) {
                if (isClientInvalid()) {
                    mOssClientCache = createOssClient(context);
                }
            }
        }
        return mOssClientCache;
    }

    /**
     * Any one of three conditions forces a rebuild: no client yet, a provider cleared by
     * destroy(), or an expired token.
     */
    private boolean isClientInvalid() {
        return mOssClientCache == null || mCredentialProvider == null || mCredentialProvider.isTokenInvalid();
    }

    /**
     * Logging follows the OSS SDK's global log switch, so it is silent unless OSSLog logging is
     * enabled.
     */
    private void logDebug(String tag, String method, String msg) {
        if (OSSLog.isEnableLog()) {
            Log.d(tag, method + " # " + msg);
        }
    }

    /**
     * Uploads without server callback parameters; see the five-argument overload.
     */
    public void asyncFileUpload(final File file, final String objectId, SdkOssCallback callback) {
        asyncFileUpload(file, objectId, null, null, callback);
    }

    /**
     * A missing file is reported at once on the caller's thread; otherwise the whole upload,
     * including any token request, runs on a TaskExecutor worker.
     */
    public void asyncResumableUpload(final File file, final String objectId, final Map<String, String> callbackParams,
                            final Map<String, String> extParams, final SdkOssCallback callback) {
        if (file != null && file.exists()) {
            TaskExecutor.executeTask(new Runnable() {
                @Override
                public void run() {
                    doAsyncResumeFileUpload(mContext, file, objectId, callbackParams, extParams, callback);
                }
            });
        } else if (callback != null) {
            callback.onUploadFailure(objectId, new ClientException("参数错误: file 不可用"), null);
        }
    }

    /**
     * Shuts down the shared TaskExecutor and drops provider and config, so the next upload
     * rebuilds both from scratch with a fresh token.
     */
    public synchronized void destroy() {
        TaskExecutor.shutdown();
        mCredentialProvider = null;
        mOssConfigCache = null;
        // mOssClientCache not call shutdown
    }

    /**
     * Creates a default config on first use, so callers can change it in place before the first
     * upload.
     */
    public SdkOssConfig getOssConfig() {
        if (mOssConfigCache == null) {
            mOssConfigCache = new SdkOssConfig();
        }
        return mOssConfigCache;
    }

    /**
     * A null argument is ignored and the current config kept; returns this for chaining.
     */
    public SdkOSSClient setOssConfig(SdkOssConfig ossConfig) {
        if (ossConfig != null) {
            mOssConfigCache = ossConfig;
        }
        return this;
    }

    /**
     * A null argument is ignored; returns this for chaining.
     */
    public SdkOSSClient setOssService(SdkOSSService ossService) {
        if (ossService != null) {
            mOssService = ossService;
        }
        return this;
    }

    /**
     * The empty object id makes the upload use the file's name as its key.
     */
    public SdkOSSResult syncFileUpload(final File file) {
        return syncFileUpload(file, "", null, null);
    }

    /**
     * Runs on the calling thread and blocks until the upload ends. When no task is returned, the
     * failure callback has already filled the result.
     */
    public SdkOSSResult syncResumableUpload(final File file, final String objectId, final Map<String, String> callbackParams,
                                     final Map<String, String> extParams) {
        if (file == null || !file.exists()) {
            return new SdkOSSResult(false, "参数错误");
        }
        final SdkOSSResult ossResult = new SdkOSSResult();
        // The callback only records the outcome; a client error's message takes precedence over a
        // service error's raw message.
        OSSAsyncTask<ResumableUploadResult> task = doAsyncResumeFileUpload(mContext, file, objectId, callbackParams, extParams, new SdkOssCallback() {
            @Override
            public void onUploadFailure(String objectKey, ClientException cEx, ServiceException sEx) {
                if (cEx != null) {
                    ossResult.update(false, cEx.getMessage());
                } else if (sEx != null) {
                    ossResult.update(false, sEx.getRawMessage());
                } else {
                    ossResult.update(false, "上传失败");
                }
            }

            @Override
            public void onUploadSuccess(String objectKey, String result) {
                ossResult.update(true, result);
            }

            @Override
            public void onUploadProgress(String objectKey, long currentSize, long totalSize) {

            }
        });

        // A null task means the failure was reported synchronously, so there is nothing to wait
        // for.
        if (task != null) {
            task.waitUntilFinished();
        }
        return ossResult;
    }

    /**
     * Uploads into the given remote directory without server callback parameters.
     */
    public void asyncFileUpload(final File file, final String fileDir, final String objectId, SdkOssCallback callback) {
        asyncFileUpload(file, fileDir, objectId, null, null, callback);
    }

    /**
     * Blocking counterpart of asyncFileUpload with no remote directory; a missing file returns a
     * failed result without touching the network.
     */
    public SdkOSSResult syncFileUpload(final File file, final String objectId, final Map<String, String> callbackParams,
                                       final Map<String, String> extParams) {
        if (file == null || !file.exists()) {
            return new SdkOSSResult(false, "参数错误");
        }
        final SdkOSSResult ossResult = new SdkOSSResult();
        // The callback runs either before doAsyncFileUpload returns or on an SDK thread, and
        // waitUntilFinished below makes its update visible before the result is returned.
        OSSAsyncTask<PutObjectResult> task = doAsyncFileUpload(mContext, file, null, objectId, callbackParams, extParams, new SdkOssCallback() {
            @Override
            public void onUploadFailure(String objectKey, ClientException cEx, ServiceException sEx) {
                if (cEx != null) {
                    ossResult.update(false, cEx.getMessage());
                } else if (sEx != null) {
                    ossResult.update(false, sEx.getRawMessage());
                } else {
                    ossResult.update(false, "上传失败");
                }
            }

            @Override
            public void onUploadSuccess(String objectKey, String result) {
                ossResult.update(true, result);
            }

            @Override
            public void onUploadProgress(String objectKey, long currentSize, long totalSize) {

            }
        });

        if (task != null) {
            task.waitUntilFinished();
        }

        return ossResult;
    }

    /**
     * Passes a null directory, so the key is built from the object id alone.
     */
    public void asyncFileUpload(final File file, final String objectId, final Map<String, String> callbackParams,
                                final Map<String, String> extParams, final SdkOssCallback callback) {
        if (file != null && file.exists()) {
            TaskExecutor.executeTask(new Runnable() {
                @Override
                public void run() {
                    doAsyncFileUpload(mContext, file, null, objectId, callbackParams, extParams, callback);
                }
            });
        } else if (callback != null) {
            callback.onUploadFailure(objectId, new ClientException("参数错误: file 不可用"), null);
        }
    }

    /**
     * Same as the five-argument overload but places the object under fileDir.
     */
    public void asyncFileUpload(final File file, final String fileDir, final String objectId, final Map<String, String> callbackParams,
                                final Map<String, String> extParams, final SdkOssCallback callback) {
        if (file != null && file.exists()) {
            TaskExecutor.executeTask(new Runnable() {
                @Override
                public void run() {
                    doAsyncFileUpload(mContext, file, fileDir, objectId, callbackParams, extParams, callback);
                }
            });
        } else if (callback != null) {
            callback.onUploadFailure(objectId, new ClientException("参数错误: file 不可用"), null);
        }
    }
}
