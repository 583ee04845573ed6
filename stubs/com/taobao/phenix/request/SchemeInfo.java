// Stand-in for the Phenix image library (not served by any registry): the URLs of local images: asset://name, file://path, res://id.
package com.taobao.phenix.request;

public class SchemeInfo {
    public static final String ASSET = "asset://";
    public static final String FILE = "file://";
    public static final String RES = "res://";

    public static String wrapAsset(String name) {
        return ASSET + name;
    }

    public static String wrapFile(String path) {
        return FILE + path;
    }

    public static String wrapRes(int id) {
        return RES + id;
    }
}
