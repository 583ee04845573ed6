/*
 * Wraps two shared Gson instances and turns parse or conversion failures into a null result plus a
 * warning sent through UCLog.warn. Both instances read and write only @Expose-annotated fields;
 * the default one also writes null fields, while the server one leaves them out. Conversions run
 * between strings, JsonElement trees, byte arrays and typed objects, and merge deep-merges one
 * JsonObject into another in place. The fromJson overloads on the default instance catch only
 * JsonSyntaxException, so other runtime failures still reach the caller; every other conversion
 * catches any Exception.
 */
package com.brivovia.pre.lib.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.brivovia.pre.lib.log.UCLog;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class GsonUtil {

    private static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    private static final Gson GSON_FOR_SERVER = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return GSON.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            UCLog.warn(e.getMessage());
            return null;
        }
    }

    public static <T> T fromJsonForServer(String json, Class<T> classOfT) {
        try {
            return GSON_FOR_SERVER.fromJson(json, classOfT);
        } catch (Exception e) {
            UCLog.warn(e.getMessage());
        }
        return null;
    }

    public static Gson gson() {
        return GSON;
    }

    public static Gson gsonForServer() {
        return GSON_FOR_SERVER;
    }

    /**
     * 实现对json key的递归合并
     */
    public static JsonObject merge(JsonObject first, JsonObject second) {
        // Mutates first in place and returns it; when either argument is null nothing changes and
        // first is returned as is.
        if (first != null && second != null) {
            Set<Entry<String, JsonElement>> entries = second.entrySet();
            Iterator<Entry<String, JsonElement>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Entry<String, JsonElement> entry = iterator.next();
                String key = entry.getKey();
                JsonElement secondValue = entry.getValue();
                JsonElement firstValue = first.get(key);
                // Keys only in second are added. On a shared key second wins unless both values
                // are JsonObject, and then the merge recurses. For example, first
                // {"a":{"x":1,"y":2},"b":1} with second {"a":{"y":3},"b":[2]} becomes
                // {"a":{"x":1,"y":3},"b":[2]}.
                if (firstValue == null) {
                    first.add(entry.getKey(), secondValue);
                } else if (secondValue.getClass() != firstValue.getClass()
                        || !(secondValue instanceof JsonObject)) {
                    // The class comparison also sends two arrays or two primitives here, so arrays
                    // are replaced whole rather than combined.
                    first.add(entry.getKey(), secondValue);
                } else {
                    JsonObject firstJsonObject = (JsonObject) firstValue;
                    JsonObject secondJsonObject = (JsonObject) secondValue;
                    // The recursion edits first's nested object directly, so no re-add into first
                    // is needed.
                    merge(firstJsonObject, secondJsonObject);
                }
            }
        }
        return first;
    }

    public static String toJson(Object src) {
        try {
            return GSON.toJson(src);
        } catch (Exception e) {
            UCLog.warn(e.getMessage());
            return null;
        }
    }

    public static String toJsonForServer(Object src) {
        try {
            return GSON_FOR_SERVER.toJson(src);
        } catch (Exception e) {
            UCLog.warn(e.getMessage());
            return null;
        }
    }

    /**
     * 转换异常时返回null
     */
    public static JsonObject toJsonObject(String json) {
        // A null json makes new StringReader throw, and valid JSON that is not an object, such as
        // [1,2], makes getAsJsonObject throw; both end in the catch and return null.
        try {
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement = jsonParser.parse(new JsonReader(new StringReader(json)));
            JsonObject result = jsonElement.getAsJsonObject();
            return result;
        } catch (Exception e) {
            UCLog.warn(e.getMessage());
        }
        return null;
    }

    public static JsonObject toJsonTree(Object src) {
        try {
            // getAsJsonObject throws when src serializes to an array, a primitive or JsonNull (as
            // for a null src), so such inputs return null rather than a tree.
            return GSON.toJsonTree(src).getAsJsonObject();
        } catch (Exception e) {
            UCLog.warn(e.getMessage());
            return null;
        }
    }

    public static <T> JsonObject toJsonTreeObjForServer(T src) {
        try {
            return GSON_FOR_SERVER.toJsonTree(src).getAsJsonObject();
        } catch (Exception e) {
            UCLog.warn(e.getMessage());
            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, Class<T> classOfT) {
        try {
            return GSON.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            UCLog.warn(e.getMessage());
        }
        return null;
    }

    public static <T> T fromJsonForServer(JsonElement json, Class<T> classOfT) {
        try {
            return GSON_FOR_SERVER.fromJson(json, classOfT);
        } catch (Exception e) {
            UCLog.warn(e.getMessage());
            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, Type typeOfT) {
        try {
            return GSON.fromJson(json, typeOfT);
        } catch (JsonSyntaxException e) {
            UCLog.warn(e.getMessage());
        }
        return null;
    }

    public static JsonObject toJsonObject(byte[] bytes) {
        // Decodes with the platform default charset before parsing; a null array throws here,
        // outside the try of the delegated method.
        return toJsonObject(new String(bytes));
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        try {
            return GSON.fromJson(json, typeOfT);
        } catch (JsonSyntaxException e) {
            UCLog.warn(e.getMessage());
        }
        return null;
    }
}
