/*
 * Converts between annotated Java objects and org.json trees by reflection. The constructor checks
 * that the class carries JsonableClass, then collects every non-static field that carries
 * JsonableField, from the class and its JsonableClass ancestors, into a map keyed by the
 * annotation. buildJson walks that map, reading each field and writing one JSON key. buildObject
 * and updateObject walk it the other way, reading each key with the org.json opt methods and
 * setting the field. Nested OBJECT values and OBJECT list elements go through a fresh serializer
 * for the nested class that shares the same delegate, while fields marked delegated are handed to
 * the ProduceDelegate instead.
 */
package com.brivovia.pre.utils.json;

import android.text.TextUtils;

import com.brivovia.pre.utils.json.exception.ClassInstantiateException;
import com.brivovia.pre.utils.json.exception.DataTypeException;
import com.brivovia.pre.utils.json.exception.JsonableAnnonationException;
import com.brivovia.pre.utils.json.exception.JsonableFieldException;
import com.brivovia.pre.utils.json.exception.NameEmptyException;
import com.brivovia.pre.utils.log.UCLog;
import com.r2.diablo.arch.library.base.util.ReflectionUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json 序列化和反序列化
 */
@Deprecated
public class JsonSerializer<T> {

    private static final String TAG = "JsonSerializer";

    private Class<T> mClazz;

    /**
     * Optional; when null, delegated fields produce null in both directions and are then skipped,
     * so they never appear in output JSON or get set on objects.
     */
    private ProduceDelegate mProduceDelegate;

    /**
     * Keyed by the annotation instance, and annotations compare by their member values, so two
     * fields with identical JsonableField settings collapse into one entry. Being a HashMap,
     * iteration order is unspecified, so the order of emitted JSON keys is not the order the
     * fields are declared in.
     */
    private Map<JsonableField, Field> mJsonFieldMap;

    public JsonSerializer(Class<T> clazz) {
        this(clazz, null);
    }

    public JsonSerializer(Class<T> clazz, ProduceDelegate delegate) {
        if (clazz == null) {
            throw new IllegalArgumentException("Param clazz must not be null!");
        }
        if (!isJsonable(clazz)) {
            throw new JsonableAnnonationException("Not a jsonable class:" + clazz);
        }
        // mClazz must be assigned before initJsonFields runs, because that method uses
        // mClazz.getSimpleName() in its exception messages.
        mClazz = clazz;
        mProduceDelegate = delegate;
        mJsonFieldMap = initJsonFields(clazz);
    }

    private boolean checkFieldType(Field field, DataType type) {
        if (field == null) {
            return false;
        }
        return checkType(field.getType(), type);
    }

    /**
     * The null case is reached only through direct use, since buildJson, buildObject and
     * updateObject all skip null values before calling this. For non-null values the runtime class
     * is checked, so a boxed Integer satisfies INTEGER.
     */
    private boolean checkObjectType(Object value, DataType dataType) {
        if (value == null && allowNull(dataType)) {
            return true;
        } else if (value == null) {
            return false;
        }

        return checkType(value.getClass(), dataType);
    }

    private boolean allowNull(DataType dataType) {
        return dataType == DataType.STRING
                || dataType == DataType.LIST
                || dataType == DataType.OBJECT;
    }

    /**
     * Each numeric kind accepts both the primitive and its wrapper. OBJECT requires the class
     * itself to carry JsonableClass, so a delegated OBJECT field whose delegate returns an
     * unannotated type still fails this check. LIST accepts List and any subtype, such as
     * ArrayList.
     */
    private boolean checkType(Class<?> fieldType, DataType dataType) {
        switch (dataType) {
            case BOOLEAN:
                return boolean.class.equals(fieldType)
                        || Boolean.class.equals(fieldType);
            case FLOAT:
                return float.class.equals(fieldType)
                        || Float.class.equals(fieldType);
            case DOUBLE:
                return double.class.equals(fieldType)
                        || Double.class.equals(fieldType);
            case INTEGER:
                return int.class.equals(fieldType)
                        || Integer.class.equals(fieldType);
            case LONG:
                return long.class.equals(fieldType)
                        || Long.class.equals(fieldType);
            case STRING:
                return String.class.equals(fieldType);
            case OBJECT:
                return !fieldType.isPrimitive()
                        && fieldType.isAnnotationPresent(JsonableClass.class);
            case LIST:
                return List.class.equals(fieldType)
                        || List.class.isAssignableFrom(fieldType);
        }
        return false;
    }

    /**
     * Null field values are left out of the result rather than written as JSON null. A value whose
     * runtime type does not match its declared DataType raises DataTypeException, which aborts the
     * whole build.
     */
    public JSONObject buildJson(T value) {
        final JSONObject obj = new JSONObject();
        final Set<JsonableField> keys = mJsonFieldMap.keySet();
        for (Iterator<JsonableField> it = keys.iterator(); it.hasNext(); ) {
            final JsonableField field = it.next();
            final Field val = mJsonFieldMap.get(field);
            final Object fieldVal = ReflectionUtil.getFieldValue(value, val);
            if (fieldVal == null) {
                UCLog
                        .info(TAG, "buildJson", "Field value is null, skip it, name:"
                                + field.name() + ", clazz:"
                                + mClazz.getSimpleName());
                continue;
            }
            if (!checkObjectType(fieldVal, field.type())) {
                throw new DataTypeException("checkValueType return false, name:"
                        + field.name() + ", clazz:"
                        + mClazz.getSimpleName());
            }
            // Scalars and strings pass through unchanged, while LIST and OBJECT values become a
            // JSONArray or JSONObject. A delegated field with no delegate comes back null and is
            // only logged.
            final Object jsonVal = fieldToJson(field, fieldVal);
            if (jsonVal != null) {
                JsonUtil.safePut(obj, field.name(), jsonVal);
            } else {
                UCLog.info(TAG, "buildJson",
                        "Json value is null, skip it, name:"
                                + field.name() + ", clazz:"
                                + mClazz.getSimpleName());
            }
        }
        return obj;
    }

    /**
     * Only LIST and OBJECT need conversion; every other DataType is already a value that
     * JSONObject accepts, so it is returned as-is.
     */
    private Object fieldToJson(JsonableField field, Object fieldVal) {
        if (field == null || fieldVal == null) {
            return null;
        }

        final DataType type = field.type();
        if (type == DataType.LIST) {
            return buildComponentJSONArray(field, fieldVal);
        } else if (type == DataType.OBJECT) {
            return buildComponentJSONObject(field, fieldVal);
        }

        return fieldVal;
    }

    /**
     * Delegation is checked first, so a delegated list is passed whole to produceJson and its
     * element settings are ignored. Nested lists are rejected. OBJECT elements are serialized one
     * by one, and any other element is put into the array unchanged, without checking it against
     * elementType.
     */
    private JSONArray buildComponentJSONArray(JsonableField field, Object fieldVal) {
        if (field.isDelegated()) {
            return (JSONArray) produceJsonValue(field.name(), fieldVal);
        }

        if (fieldVal == null) {
            return null;
        }
        final DataType type = field.type();
        if (type != DataType.LIST) {
            throw new DataTypeException(
                    "The type of value must be DataType.LIST, name:"
                            + field.name() + ", clazz:"
                            + mClazz.getSimpleName());
        }

        final DataType eleType = field.elementType();
        if (eleType == DataType.LIST) {
            throw new DataTypeException(
                    "The element type of list must not be DataType.LIST, name:"
                            + field.name() + ", clazz:"
                            + mClazz.getSimpleName());
        }

        final JSONArray eleList = new JSONArray();
        final List<?> valList = (List<?>) fieldVal;
        if (eleType == DataType.OBJECT) {
            for (Object ele : valList) {
                // Each element builds a new JsonSerializer through buildComponentJSONObject, which
                // rescans the element class's fields. A list of 100 objects therefore scans that
                // class 100 times.
                eleList.put(buildComponentJSONObject(field, ele));
            }
        } else {
            for (Object ele : valList) {
                eleList.put(ele);
            }
        }
        return eleList;
    }

    private JSONObject buildComponentJSONObject(JsonableField field, Object fieldVal) {
        if (fieldVal == null) {
            return null;
        }

        // Unlike the list path, null is checked before delegation, so produceJson never receives a
        // null object.
        if (field.isDelegated()) {
            return (JSONObject) produceJsonValue(field.name(), fieldVal);
        }

        // For a plain OBJECT field this is the declared field type. For an element of a
        // LIST-of-OBJECT field, getClass returns elementClazz from the annotation.
        final Class<?> clazz = getClass(field);
        if (clazz == null) {
            throw new JsonableAnnonationException(
                    "Can not find matched class, name:" + field.name()
                            + ", clazz:" + mClazz.getSimpleName());
        }
        // The nested constructor throws JsonableAnnonationException if the target class lacks
        // JsonableClass, so every nested object type must be annotated too. The delegate is passed
        // on so that delegated fields keep working at any depth.
        return new JsonSerializer(clazz, mProduceDelegate)
                .buildJson(fieldVal);
    }

    /**
     * Needs a no-argument constructor of any visibility. JSON keys that are missing, or whose
     * conversion yields null, leave the field at whatever the constructor set. A failed setField
     * raises JsonableFieldException instead of being ignored.
     */
    public T buildObject(JSONObject json) {
        if (json == null) {
            return null;
        }

        final T obj = newInstance(mClazz);
        final Set<JsonableField> keys = mJsonFieldMap.keySet();
        for (Iterator<JsonableField> it = keys.iterator(); it.hasNext(); ) {
            final JsonableField field = it.next();
            final Field val = mJsonFieldMap.get(field);
            final Object fieldVal = jsonToField(field, json);
            if (fieldVal == null) {
                continue;
            }
            if (!checkObjectType(fieldVal, field.type())) {
                throw new DataTypeException("checkValueType return false, name:"
                        + field.name() + ", clazz:"
                        + mClazz.getSimpleName());
            }
            if (!ReflectionUtil.setField(obj, val, fieldVal)) {
                throw new JsonableFieldException(
                        "Failed to set a value to jsonable, name:" + field.name()
                                + ", clazz:" + mClazz.getSimpleName());
            }
        }
        return obj;
    }

    public T buildObject(String json) {
        final JSONObject jsonObj = JsonUtil.from(json);
        return buildObject(jsonObj);
    }

    /**
     * Skips superclasses that lack the annotation and returns the nearest one that has it, or null
     * when none does. With C extends B extends A, where only A and C are annotated, this returns A
     * for C.
     */
    private Class<?> getFirstJsonableSuperClass(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }

        Class<?> superClazz = clazz.getSuperclass();
        if (isJsonable(superClazz)) {
            return superClazz;
        }
        do {
            superClazz = superClazz.getSuperclass();
            if (superClazz == null) {
                break;
            }
        } while (!isJsonable(superClazz));

        return superClazz;
    }

    /**
     * The class's own fields come first, then those of annotated ancestors, found recursively.
     * Fields of unannotated classes in between are left out, so in the C/B/A example only the
     * fields of C and A are collected.
     */
    private Field[] getDeclaredFiledsIncludeParent(Class<?> clazz) {
        final Field[] fields = clazz.getDeclaredFields();
        final Class<?> superClass = getFirstJsonableSuperClass(clazz);
        if (superClass != null) {
            final Field[] superFields = getDeclaredFiledsIncludeParent(superClass);
            final Field[] allFields = new Field[superFields.length
                    + fields.length];
            System.arraycopy(fields, 0, allFields, 0, fields.length);
            System.arraycopy(superFields, 0, allFields, fields.length,
                    superFields.length);
            return allFields;
        }

        return fields;
    }

    /**
     * Static fields are skipped even if annotated. An empty name or a declared field type that
     * does not match the annotation's DataType fails at construction rather than during a later
     * build.
     */
    private Map<JsonableField, Field> initJsonFields(Class<T> clazz) {
        final Map<JsonableField, Field> map = new HashMap<JsonableField, Field>();
        final Field[] fields = getDeclaredFiledsIncludeParent(clazz);
        if (fields.length == 0) {
            return map;
        }
        for (Field field : fields) {
            if ((field.getModifiers() & Modifier.STATIC) == Modifier.STATIC) {
                continue;
            }
            final JsonableField anno = field.getAnnotation(JsonableField.class);
            if (anno != null) {
                if (TextUtils.isEmpty(anno.name())) {
                    throw new NameEmptyException(
                            "Jsonable name must not be empty, field:"
                                    + field.getName()
                                    + ", clazz:" + mClazz.getSimpleName());
                }
                if (!checkFieldType(field, anno.type())) {
                    throw new DataTypeException("checkFieldType return false, field:"
                            + field.getName() + ", clazz:" + mClazz.getSimpleName());
                }
                map.put(anno, field);
            }
        }

        return map;
    }

    private boolean isJsonable(Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        return getAnnotation(clazz) != null;
    }

    private JsonableClass getAnnotation(Class<?> clazz) {
        return clazz.getAnnotation(JsonableClass.class);
    }

    /**
     * Returns null only when the annotation is not in the map. Because the map is keyed by
     * annotation value, looking up a field's own annotation always finds an entry.
     */
    private Class<?> getClass(JsonableField field) {
        final Field fieldObj = mJsonFieldMap.get(field);
        if (fieldObj == null) {
            return null;
        }
        final Class<?> fieldClazz = fieldObj.getType();
        if (field.type() == DataType.LIST
                && field.elementType() == DataType.OBJECT) {
            return field.elementClazz();
        }
        return fieldClazz;
    }

    /**
     * Returns null when the key is absent, so the field is skipped. When the key is present with a
     * different JSON type, the opt methods fall back to their defaults: false, NaN, 0 or an empty
     * string. A field whose JSON value is a string therefore becomes 0 for INTEGER. OBJECT and
     * LIST instead get null from optJSONObject or optJSONArray and are skipped.
     */
    private Object jsonToField(JsonableField field, JSONObject json) {
        Object obj = null;
        if (json == null || field == null) {
            return obj;
        }
        if (!json.has(field.name())) {
            return obj;
        }
        final String fieldName = field.name();
        final DataType type = field.type();
        switch (type) {
            case BOOLEAN:
                obj = json.optBoolean(fieldName);
                break;
            case DOUBLE:
                obj = json.optDouble(fieldName);
                break;
            case FLOAT:
                // JSON numbers are read as double and narrowed, so 0.1 becomes the nearest float,
                // not the exact double.
                obj = (float) json.optDouble(fieldName);
                break;
            case INTEGER:
                obj = json.optInt(fieldName);
                break;
            case LONG:
                obj = json.optLong(fieldName);
                break;
            case OBJECT:
                // Java picks the buildComponentObject overload from the static type: optJSONObject
                // selects the JSONObject version, and optJSONArray selects the JSONArray version.
                obj = buildComponentObject(field, json.optJSONObject(fieldName));
                break;
            case LIST:
                obj = buildComponentObject(field, json.optJSONArray(fieldName));
                break;
            case STRING:
                obj = json.optString(fieldName);
                break;
        }

        return obj;
    }

    /**
     * A delegated list gets the raw JSONArray through produceField. Otherwise the result is always
     * a new ArrayList holding one entry per index, with null kept where an element cannot be read.
     * Only the list as a whole is type-checked later, not its elements.
     */
    private Object buildComponentObject(JsonableField field, JSONArray array) {
        if (array == null) {
            return null;
        }

        if (field.isDelegated()) {
            return produceFieldValue(field.name(), array);
        }
        final int length = array.length();
        final List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < length; i++) {
            final Object fieldValue = buildListElement(field, array, i);
            list.add(fieldValue);
        }
        return list;
    }

    private Object buildListElement(JsonableField field, JSONArray array, int index) {
        if (array == null) {
            return null;
        }

        final DataType type = field.elementType();
        if (type == DataType.LIST) {
            throw new DataTypeException(
                    "The element type of list must not be DataType.LIST, name:"
                            + field.name() + ", clazz:"
                            + mClazz.getSimpleName());
        }
        return parseElementJson(field, array, index);
    }

    /**
     * Delegated objects get the raw JSONObject through produceField. Otherwise a nested serializer
     * built for the field's class, or for elementClazz in lists, rebuilds the object and passes
     * the delegate along.
     */
    private Object buildComponentObject(JsonableField field, JSONObject json) {
        if (json == null) {
            return null;
        }

        if (field.isDelegated()) {
            return produceFieldValue(field.name(), json);
        }

        final Class<?> clazz = getClass(field);
        if (clazz == null) {
            throw new JsonableAnnonationException(
                    "Can not find matched class, name:" + field.name()
                            + ", clazz:" + mClazz.getSimpleName());
        }
        return new JsonSerializer(clazz, mProduceDelegate)
                .buildObject(json);
    }

    /**
     * Within this class it is called only from buildListElement with the list's JSONArray, so the
     * index-based branch of each case is the one taken and the name is not used for reading.
     */
    private Object parseElementJson(JsonableField field, Object rootValue, int index) {
        if (!JsonUtil.isJsonType(rootValue)) {
            return null;
        }

        final boolean isJsonObj = JsonUtil.isJSONObject(rootValue);
        Object value = null;
        final String name = field.name();
        final DataType type = field.elementType();
        switch (type) {
            case BOOLEAN:
                value = isJsonObj ? ((JSONObject) rootValue).optBoolean(name)
                        : ((JSONArray) rootValue).optBoolean(index);
                break;
            case FLOAT:
                value = isJsonObj ? (float) ((JSONObject) rootValue).optDouble(name)
                        : (float) ((JSONArray) rootValue).optDouble(index);
                break;
            case DOUBLE:
                value = isJsonObj ? ((JSONObject) rootValue).optDouble(name)
                        : ((JSONArray) rootValue).optDouble(index);
                break;
            case INTEGER:
                value = isJsonObj ? ((JSONObject) rootValue).optInt(name)
                        : ((JSONArray) rootValue).optInt(index);
                break;
            case LONG:
                value = isJsonObj ? ((JSONObject) rootValue).optLong(name)
                        : ((JSONArray) rootValue).optLong(index);
                break;
            case STRING:
                value = isJsonObj ? ((JSONObject) rootValue).optString(name)
                        : ((JSONArray) rootValue).optString(index);
                break;
            case OBJECT:
                // An array entry that is not a JSON object gives optJSONObject null, and the list
                // then holds null at that index.
                value = buildComponentObject(
                        field,
                        isJsonObj ? ((JSONObject) rootValue).optJSONObject(name)
                                : ((JSONArray) rootValue).optJSONObject(index));
                break;
            case LIST:
                throw new DataTypeException(
                        "Can not opt a List type value! name:" + field.name()
                                + ", clazz:" + mClazz.getSimpleName());
        }
        return value;
    }

    private Object produceFieldValue(String fieldName, Object fieldValue) {
        if (mProduceDelegate != null) {
            return mProduceDelegate.produceField(fieldName, fieldValue);
        }

        return null;
    }

    private Object produceJsonValue(String fieldName, Object fieldValue) {
        if (mProduceDelegate != null) {
            return mProduceDelegate.produceJson(fieldName, fieldValue);
        }

        return null;
    }

    /**
     * Any reflection failure is wrapped in ClassInstantiateException, including a missing
     * no-argument constructor or a constructor that throws. setAccessible lets private
     * constructors work.
     */
    private T newInstance(Class<T> clazz) throws ClassInstantiateException {
        T ret = null;
        try {
            final Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            ret = constructor.newInstance();
        } catch (Exception e) {
            throw new ClassInstantiateException(e);
        }
        if (ret == null) {
            throw new ClassInstantiateException();
        }

        return ret;
    }

    /**
     * Returns true only when a new non-null value differs by equals from the current one and
     * setField succeeds. A JSON 5 for an int field holding 5 is treated as unchanged. Nested
     * OBJECT values are new instances, so unless their class overrides equals they always count as
     * changed.
     */
    private boolean updateFieldValue(T obj, Field field, Object jsonVal) {
        if (jsonVal == null) {
            return false;
        }
        final Object fieldVal = ReflectionUtil.getFieldValue(obj, field);
        if (jsonVal.equals(fieldVal)) {
            return false;
        }
        return ReflectionUtil.setField(obj, field, jsonVal);
    }

    /**
     * Applies the JSON on top of an existing object and returns the annotations of the fields that
     * actually changed. Null arguments give an empty list. Missing keys leave fields untouched,
     * and a failed setField just leaves that field out of the result instead of throwing as
     * buildObject does.
     */
    public List<JsonableField> updateObject(T obj, JSONObject json) {
        final List<JsonableField> list = new ArrayList<JsonableField>();
        if (obj != null && json != null) {
            final Set<JsonableField> keys = mJsonFieldMap.keySet();
            for (Iterator<JsonableField> it = keys.iterator(); it.hasNext(); ) {
                final JsonableField field = it.next();
                final Field val = mJsonFieldMap.get(field);
                final Object fieldVal = jsonToField(field, json);
                if (fieldVal == null) {
                    continue;
                }
                if (!checkObjectType(fieldVal, field.type())) {
                    throw new DataTypeException(
                            "checkValueType return false, name:"
                                    + field.name() + ", clazz:"
                                    + mClazz.getSimpleName());
                }
                if (updateFieldValue(obj, val, fieldVal)) {
                    list.add(field);
                }
            }
        }

        return list;
    }
}
