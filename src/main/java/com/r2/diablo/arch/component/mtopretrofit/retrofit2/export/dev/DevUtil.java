/*
 * Static helpers for the Stetho inspection classes. They classify requests by their f-refer
 * header, pretty-print JSON bodies for display, and convert header maps into the pair lists that
 * MTOPInspectorHeaders reads.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.dev;

import android.text.TextUtils;
import android.util.Pair;

import anet.channel.request.c;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DevUtil {

    /**
     * 每一层空格的数目
     */
    private final static int JSON_TAB_SIZE = 2;

    /**
     * True only when the f-refer value equals "mtop", ignoring case. The header name itself is
     * looked up exactly, so a key with different casing is not found.
     */
    public static boolean isMTOPRequest(c req) {

        String refer = getHeaderValue2(req.g(), "f-refer");
        if ("mtop".equalsIgnoreCase(refer)) {
            return true;
        }
        return false;
    }

    /**
     * Hides only requests whose f-refer is "picture". A missing header reads as "", so that
     * request is shown.
     */
    public static boolean showStethoRequest(c req) {
        String refer = getHeaderValue2(req.g(), "f-refer");
        return !"picture".equalsIgnoreCase(refer);
    }

    /**
     * Indents a JSON object by two spaces per level. Input that is not a JSON object, including a
     * JSON array, comes back unchanged.
     */
    public static String tryPrettyJSON(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return jsonObject.toString(JSON_TAB_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Decodes and re-encodes with the platform default charset. A null array throws inside the
     * try, so null is returned as it came in.
     */
    public static byte[] tryPrettyJSON(byte[] bytes) {
        try {
            String xml = new String(bytes);
            return tryPrettyJSON(xml).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Checks only the first and last bytes: "{}" or "[1]" pass, while a single byte or surrounding
     * whitespace fails. The content is never parsed.
     */
    public static boolean checkJSONBytes(byte[] bytes) {
        if (bytes == null || bytes.length <= 1) {
            return false;
        }
        if (bytes[0] == '{' && bytes[bytes.length - 1] == '}') {
            return true;
        }
        if (bytes[0] == '[' && bytes[bytes.length - 1] == ']') {
            return true;
        }
        return false;
    }

    /**
     * Entries with a null key are dropped.
     */
    public static ArrayList<Pair<String, String>> convertHeaders2(Map<String, String> headerFields) {
        ArrayList<Pair<String, String>> newList = new ArrayList<>();
        for (Map.Entry<String, String> entry : headerFields.entrySet()) {
            if (entry.getKey() == null) continue;
            newList.add(Pair.create(entry.getKey(), entry.getValue()));
        }
        return newList;
    }

    /**
     * Flattens multi-valued headers into one pair per value, so {"A": ["1","2"]} yields (A,1) and
     * (A,2). Null keys are skipped.
     */
    public static ArrayList<Pair<String, String>> convertHeaders(Map<String, List<String>> headerFields) {
        ArrayList<Pair<String, String>> newList = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            for (String val : entry.getValue()) {
                if (entry.getKey() == null)
                    continue;
                newList.add(Pair.create(entry.getKey(), val));
            }
        }
        return newList;
    }

    /**
     * Returns the first value, or "" when the header is absent or its first value is empty. The
     * result is never null, so callers can call contains on it.
     */
    public static String getHeaderValue(Map<String, List<String>> headerFields, String headerName) {
        List<String> list = headerFields.get(headerName);
        if (list != null && list.size() > 0) {
            String value = list.get(0);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    public static String getHeaderValue2(Map<String, String> headerFields, String headerName) {
        String value = headerFields.get(headerName);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return "";
    }
}
