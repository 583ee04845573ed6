/*
 * Holds the connection details for one server resource (address, referring page, cookie, user
 * agent, host and resource type) as public mutable fields that callers read directly and fill
 * through the constructor or the setters.
 */
package cn.uc.downloadlib.parameter;

/**
 * 服务器资源信息, 增加参数通用性
 */

public class ServerResourceParam {

    /**
     * @param url 连接服务器的地址
     * @param refUrl 连接服务器的原页面地址（视频页面）
     * @param cookie 下载资源所带的Cookie
     * @param userAgent 下载资源的用户代理
     * @param resType 资源类型
     */
    public ServerResourceParam(String url, String refUrl, String cookie, String userAgent, Constant.ResourceType resType) {
        this.mUrl = url;
        this.mRefUrl = refUrl;
        this.mCookie = cookie;
        this.mUserAgent = userAgent;
        this.mResType = resType;
    }

    /**
     * Leaves every field null so the setters or direct field writes can fill them one by one.
     */
    public ServerResourceParam() {
    }

    // 连接服务器的地址
    public String mUrl;

    // 连接服务器的原页面
    public String mRefUrl;

    // 下载资源时所带的Cookie
    public String mCookie;

    // 用户代理
    public String mUserAgent;

    // 资源所在的服务器地址
    public String mHost;

    // 资源类型
    public Constant.ResourceType mResType;

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setRefUrl(String refUrl) {
        this.mRefUrl = refUrl;
    }

    public void setRestype(Constant.ResourceType restype) {
        this.mResType = restype;
    }

    /**
     * The five-argument constructor does not take a host, so mHost gets a value only here or by
     * direct field write.
     */
    public void setHost(String host) {
        this.mHost = host;
    }

    public void setCookie(String cookie) {
        this.mCookie = cookie;
    }

    public void setUserAgent(String userAgent) {
        this.mUserAgent = userAgent;
    }

}
