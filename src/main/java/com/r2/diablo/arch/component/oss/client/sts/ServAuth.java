/*
 * Parses the auth service's response into an Env of endpoints and bucket, a Credential of
 * temporary keys, and resList, the list of allowed object prefixes. getOssToken turns the
 * credential into a new OSSFederationToken for the OSS SDK on each call. A JSONException stops
 * parsing where it happens and leaves the fields not yet set as null.
 */
package com.r2.diablo.arch.component.oss.client.sts;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传授权数据，结构：
 * <p>
 * {
 * "env" : { "domain", "publicEndpoint", "bucket", "endpoint", "cdnDomain" },
 * "credential" : { "securityToken", "accessKeySecret", "accessKeyId", "expiration" },
 * "resList" : [ ... ]
 * }
 */

public class ServAuth {

    public ServAuth(String json) {
        try {
            // getJSONObject and getJSONArray throw when a key is missing. Without "env", all three
            // fields stay null. Without "credential", env is set and the rest are null. Without
            // "resList", only resList is null.
            JSONObject jsonObject = new JSONObject(json);
            this.env = new Env(jsonObject.getJSONObject("env"));
            this.credential = new Credential(jsonObject.getJSONObject("credential"));

            JSONArray jsonArray = jsonObject.getJSONArray("resList");
            int size = jsonArray.length();
            resList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                resList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Env env;
    private Credential credential;
    private List<String> resList;

    public Env getEnv() {
        return env;
    }

    public Credential getCredential() {
        return credential;
    }

    /**
     * Returns null when the credential could not be parsed. The expiration is passed on as the
     * string received.
     */
    public OSSFederationToken getOssToken() {
        if (credential != null) {
            final OSSFederationToken ossToken = new OSSFederationToken(
                    credential.accessKeyId, credential.accessKeySecret, credential.securityToken, credential.expiration);
            return ossToken;
        }
        return null;
    }

    public List<String> getResList() {
        return resList;
    }

    @Override
    public String toString() {
        return "ServAuth{" +
                "env=" + env +
                ", credential=" + credential +
                ", resList=" + resList +
                '}';
    }

    public static class Env {
        public Env(JSONObject jsonObject) {
            // optString yields an empty string for a missing key, so these fields are never left
            // unset once the constructor runs.
            domain = jsonObject.optString("domain");
            publicEndpoint = jsonObject.optString("publicEndpoint");
            bucket = jsonObject.optString("bucket");
            endpoint = jsonObject.optString("endpoint");
            cdnDomain = jsonObject.optString("cdnDomain");
        }

        private String domain;
        private String publicEndpoint;
        private String bucket;
        private String endpoint;
        private String cdnDomain;

        public String getDomain() {
            return domain;
        }

        public String getPublicEndpoint() {
            return publicEndpoint;
        }

        public String getBucket() {
            return bucket;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public String getCdnDomain() {
            return cdnDomain;
        }

        @Override
        public String toString() {
            return "Env{" +
                    "domain='" + domain + '\'' +
                    ", publicEndpoint='" + publicEndpoint + '\'' +
                    ", bucket='" + bucket + '\'' +
                    ", endpoint='" + endpoint + '\'' +
                    ", cdnDomain='" + cdnDomain + '\'' +
                    '}';
        }
    }

    public static class Credential {
        public Credential(JSONObject jsonObject) {
            // Missing keys give empty strings, as in Env.
            this.securityToken = jsonObject.optString("securityToken");
            this.accessKeySecret = jsonObject.optString("accessKeySecret");
            this.accessKeyId = jsonObject.optString("accessKeyId");
            this.expiration = jsonObject.optString("expiration");
        }

        private String securityToken;
        private String accessKeySecret;
        private String accessKeyId;
        private String expiration;

        public String getSecurityToken() {
            return securityToken;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getExpiration() {
            return expiration;
        }

        @Override
        public String toString() {
            return "Credential{" +
                    "securityToken='" + securityToken + '\'' +
                    ", accessKeySecret='" + accessKeySecret + '\'' +
                    ", accessKeyId='" + accessKeyId + '\'' +
                    ", expiration='" + expiration + '\'' +
                    '}';
        }
    }
}
