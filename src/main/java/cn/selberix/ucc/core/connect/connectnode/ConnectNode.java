/*
 * Describes one server endpoint as a name, transport scheme, host, port and optional certificate,
 * and converts it to and from JSON and Android Uri values. fromJson and toJson carry all five
 * fields, while fromUri fills only the first four and leaves the certificate null. Equality and
 * hashing use name, scheme, host and port only, so two nodes that differ just in certificate
 * compare equal.
 */
package cn.selberix.ucc.core.connect.connectnode;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个服务器节点 即一个 IP + PORT
 */

public class ConnectNode {
    /**
     * Scheme strings for plain and TLS transport; nothing in this class checks that a node's
     * scheme is one of them.
     */
    public static final String SCHEME_TCP = "tcp";
    public static final String SCHEME_SSL = "ssl";
    /**
     * 节点名称
     */
    private String name;
    /**
     * 传输层协议
     */

    private String scheme;
    /**
     * IP
     */
    private String host;
    /**
     * PORT
     */
    private int port;
    /**
     * 证书
     */
    private String certificate;

    public ConnectNode(String name, String scheme, String host, int port) {
        this.name = name;
        this.scheme = scheme;
        this.host = host;
        this.port = port;
    }

    /**
     * 从 JSON 中构建
     *
     * @param jsonObject JSONObject 对象
     * @return ConnectNode 一个服务器节点
     */
    public static ConnectNode fromJson(JSONObject jsonObject) {
        // A null object yields null rather than a node; missing keys take the optString and optInt
        // defaults instead of failing.
        if (jsonObject == null) {
            return null;
        }
        ConnectNode node = new ConnectNode(jsonObject.optString("name")
                , jsonObject.optString("scheme")
                , jsonObject.optString("host")
                , jsonObject.optInt("port"));
        node.certificate = jsonObject.optString("certificate");
        return node;
    }


    /**
     * 从统一资源标识符中构建
     *
     * @param uri URI
     * @return ConnectNode 一个服务器节点
     */
    public static ConnectNode fromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        // The name falls back from the name query parameter to the scheme and then to the literal
        // unspecified, so the resulting name is never null or empty.
        String name = uri.getQueryParameter("name");
        if (name == null || name.length() == 0) {
            name = uri.getScheme();
        }
        if (name == null || name.length() == 0) {
            name = "unspecified";
        }
        String scheme = uri.getScheme();
        String host = uri.getHost();
        int port = uri.getPort();

        if(port <= 0){
            port = 80;
        }

        return new ConnectNode(name, scheme, host, port);
    }

    public static JSONObject toJson(ConnectNode node) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, and the possibly partial object is still returned.
        try {
            jsonObject.put("name", node.name);
            jsonObject.put("host", node.host);
            jsonObject.put("scheme", node.scheme);
            jsonObject.put("port", node.port);
            jsonObject.put("certificate", node.certificate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * @return 拼接为 URL:  scheme://host:port
     */
    public String getUrl() {
        if (port > 0) {
            return scheme + "://" + host + ":" + port;
        } else {
            return scheme + "://" + host;
        }
    }

    public String getCertificate() {
        return certificate;
    }

    public String getHost() {
        return host;
    }

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }

    public String getScheme() {
        return scheme;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConnectNode that = (ConnectNode) o;
        // TextUtils.equals treats two null strings as equal; certificate is left out here and in
        // hashCode so the two stay consistent.
        return (port == that.port)
                && TextUtils.equals(name, that.name)
                && TextUtils.equals(scheme, that.scheme)
                && TextUtils.equals(host, that.host);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{name, scheme, host, port});
    }

    @Override
    public String toString() {
        return "ConnectNode{" +
                "name='" + name + '\'' +
                ", scheme='" + scheme + '\'' +
                ", host='" + host + '\'' +
                ", port=" + port +
                ", certificate=" + certificate +
                '}';
    }
}
