/*
 * Builds the URLs of the upload auth service and declares the two credential requests that
 * subclasses carry out. The service domain comes from the "oss.auth.server" system property when
 * it is set, then from the debug domain when SdkOssConfig is in debug mode, and otherwise from the
 * release domain. Each URL is built by appending a path and a query to that domain.
 */
package com.r2.diablo.arch.component.oss.client.sts;

import com.r2.diablo.arch.component.oss.client.config.SdkOssConfig;

import java.util.List;

public abstract class SdkOSSService {
    private static final String DEBUG_DOMAIN = "https://oss-auth-debug.example/";

    public final String getServiceDomain() {
        // The setting "oss.auth.server" points the token service at another server (a run here).
        String server = System.getProperty("oss.auth.server");
        if (server != null) {
            return server;
        }
        if (SdkOssConfig.isDebugMode()) {
            return DEBUG_DOMAIN;
        } else {
            return "https://oss-auth.example/";
        }
    }

    public String getTokenSevice(String appId, String appSerect) {
        // The domain must end with "/" because the path is appended directly. Values go into the
        // query as given, with no URL encoding.
        String format = "%s" + "auth/mcc/token?appId=%s&appSecret=%s";
        return String.format(format, getServiceDomain(), appId, appSerect);
    }

    public String getAuthSevice(String tokenStr) {
        String format = "%s" + "auth/mcc/oss/tmp/apply?token=%s";
        return String.format(format, getServiceDomain(), tokenStr);
    }

    public String getAuthSeviceByPath(String tokenStr) {
        String format = "%s" + "auth/mcc/oss/path/apply?token=%s";
        return String.format(format, getServiceDomain(), tokenStr);
    }


    public abstract ServAuth requestAuthCredential(String appId, String appSerect);

    public abstract ServAuth requestAuthCredentialByPath(String appId, String appSerect, List<String> dirs);
}
