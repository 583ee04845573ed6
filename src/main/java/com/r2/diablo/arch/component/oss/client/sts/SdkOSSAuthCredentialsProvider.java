/*
 * Supplies the OSS SDK with temporary federation tokens. requestAuthCredential fetches a ServAuth
 * through SdkOSSService and wraps it in an OssAuthCredential, which every other method reads. It
 * uses the path-based request when the client config supports custom directories, and the plain
 * request otherwise. Before the first successful request, the key, URL, bucket and endpoint
 * helpers return null and getFederationToken throws. getFederationToken also throws once the token
 * is within five minutes of expiry, until requestAuthCredential is called again.
 */
package com.r2.diablo.arch.component.oss.client.sts;

import android.net.Uri;
import android.text.TextUtils;

import com.r2.diablo.arch.component.oss.client.SdkOSSClient;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.DateUtil;

import java.util.List;

public class SdkOSSAuthCredentialsProvider extends OSSFederationCredentialProvider {
    private final String mAppId;
    private final String mAppSerect;
    private final SdkOSSService mOssService;
    private SdkOSSClient mClient;

    /**
     * Null until requestAuthCredential succeeds, and replaced by each later success.
     */
    private OssAuthCredential mAuthCret;

    public SdkOSSAuthCredentialsProvider(String appId, String appSerect,
                                         SdkOSSService ossService, SdkOSSClient client) {
        mOssService = ossService;
        mAppId = appId;
        mAppSerect = appSerect;
        mClient = client;
    }

    public String genObjectKey(String suffix) {
        return mAuthCret != null ? mAuthCret.genObjectKey(suffix) : null;
    }

    public String genPublishUrl(String objKey) {
        return mAuthCret != null ? mAuthCret.genPublishUrl(objKey) : null;
    }

    public String getBucket() {
        return mAuthCret != null ? mAuthCret.getBucket() : null;
    }

    public String getEndPoint() {
        return mAuthCret != null ? mAuthCret.getEndPoint() : null;
    }

    @Override
    public OSSFederationToken getFederationToken() throws ClientException {
        if (mAuthCret == null || mAuthCret.isTokenInvalid()) {
            throw new ClientException("oss token已过期，请重新请求媒体云token");
        }
        return mAuthCret.getFederationToken();
    }

    /**
     * Returns false when no credential exists yet, whereas getFederationToken treats a missing
     * credential as unusable.
     */
    public boolean isTokenInvalid() {
        return mAuthCret != null && mAuthCret.isTokenInvalid();
    }

    /**
     * 请求上传授权
     */
    public boolean requestAuthCredential() {
        if (mOssService != null) {
            ServAuth auth = null;

            // Relies on mClient being non-null whenever a service is set.
            if (!mClient.getOssConfig().isSupportCustomDir()) {
                auth = mOssService.requestAuthCredential(mAppId, mAppSerect);
            } else {
                auth = mOssService.requestAuthCredentialByPath(
                    mAppId, mAppSerect, mClient.getOssConfig().getDirList());
            }

            if (auth != null) {
                mAuthCret = new OssAuthCredential(auth);
                return true;
            }
        }
        return false;
    }

    /**
     * An empty or null dir falls back to the first resource prefix.
     */
    public String genObjectKey(String dir, String suffix) {
        if (TextUtils.isEmpty(dir)) {
            return genObjectKey(suffix);
        }
        return mAuthCret != null ? mAuthCret.genObjectKey(dir, suffix) : null;
    }

    public static class OssAuthCredential {
        public final ServAuth servAuth;
        public final OSSFederationToken ossToken;

        public OssAuthCredential(ServAuth servAuth) {
            this.servAuth = servAuth;
            this.ossToken = servAuth.getOssToken();
        }

        private boolean isTokenInvalid() {
            // Both values are in seconds, and the token counts as invalid from 300 s before
            // expiry. For example, with expiration 10000, invalid is reported from ts 9701
            // onwards.
            long ts = DateUtil.getFixedSkewedTimeMillis() / 1000;
            return ts > (ossToken.getExpiration() - 5 * 60);
        }

        /**
         * Uses the first entry of resList as the key prefix; "a/b/" plus "x.png" gives
         * "a/b/x.png".
         */
        public String genObjectKey(String fileName) {
            List<String> resList = servAuth.getResList();
            if (resList == null || resList.size() <= 0) {
                return null;
            }

            String objName = resList.get(0);
            return objName + fileName;
        }

        public String genPublishUrl(String objKey) {
            List<String> resList = servAuth.getResList();
            if (resList == null || resList.size() <= 0) {
                return null;
            }
            // appendPath encodes objKey as one path segment after the CDN domain taken from env.
            Uri uri = Uri.parse(servAuth.getEnv().getCdnDomain()).buildUpon().appendPath(objKey).build();
            return uri.toString();
        }

        public String getBucket() {
            return servAuth.getEnv().getBucket();
        }

        public String getEndPoint() {
            return servAuth.getEnv().getPublicEndpoint();
        }

        public OSSFederationToken getFederationToken() {
            return ossToken;
        }

        /**
         * Returns the first resList entry that contains dir anywhere, plus the file name; dir
         * "img" matches "user/img/". Unlike the one-argument form, this reads resList without a
         * null or empty check.
         */
        public String genObjectKey(String dir, String fileName) {
            List<String> resList = servAuth.getResList();
            int size = resList.size();
            for (int index = 0; index < size; index++) {
                String objName = resList.get(index);
                if (objName.indexOf(dir) >= 0) {
                    return objName + fileName;
                }
            }
            return null;
        }
    }
}
