/*
 * Wraps an insertion-ordered map as a JSON object and converts between JSON text and plain Java
 * values. Text goes through parse, where org.json reads one value and convert rebuilds it as maps
 * from newMap, JSONArrays and boxed scalars, uppercasing keys on request. Writing runs the other
 * way: valueToString walks maps, collections and scalars recursively through write into a
 * JSONStringer. Instance getters pass keys through the same key() rule that put uses, so stored
 * and looked-up keys always match.
 */
package com.elravo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON对象：键值对保存在一个Map中，toString()给出JSON文本。解析借用Android自带的org.json，
 * 它是宽松的：键和值可以不带引号（如 {RESULT:50,RESULTMSG:接口调用错误}）。
 * 数字解析为Integer、Long或Double，嵌套数组为JSONArray（一个List），嵌套对象为Map，
 * 它们的toString()也是JSON文本；JSON的null为Java的null。
 * 构造参数或静态方法的upperKey为true时，键一律转为大写（存入和读取都是）。
 */
public class JSONObject {
    /**
     * Comes from newMap or is shared with a parent object (see getJSONObject); never null.
     */
    private final Map<String, Object> map;
    private final boolean upperKey;

    public JSONObject() {
        this(false);
    }

    public JSONObject(boolean upperKey) {
        this(newMap(), upperKey);
    }

    /**
     * 解析JSON文本，文本不是一个对象时抛出JSONException。
     */
    public JSONObject(String text) {
        this(parseObject(text, false), false);
    }

    /**
     * 复制另一个对象的键值。
     */
    public JSONObject(JSONObject other) {
        // The copy has its own map, but the values are the same objects, so nested maps and lists
        // stay shared with other.
        this(newMap(), other.upperKey);
        map.putAll(other.map);
    }

    private JSONObject(Map<String, Object> map, boolean upperKey) {
        this.map = map;
        this.upperKey = upperKey;
    }

    /**
     * With upperKey, "id" and "Id" both become "ID", so put and get match whatever case the caller
     * uses.
     */
    private String key(String key) {
        return upperKey && key != null ? key.toUpperCase() : key;
    }

    /**
     * 存入一个值；值为null时删除该键。
     */
    public JSONObject put(String key, Object value) {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        // Removing instead of storing keeps put from ever placing null in the map.
        if (value == null) {
            map.remove(key(key));
        } else {
            map.put(key(key), value);
        }
        return this;
    }

    public Object get(String key) {
        Object v = map.get(key(key));
        // A missing key and a key mapped to null both end up here.
        if (v == null) {
            throw new JSONException("JSONObject[" + key + "] not found.");
        }
        return v;
    }

    public String getString(String key) {
        // For parsed nested maps and arrays this gives JSON text through their toString overrides.
        return get(key).toString();
    }

    private double getNumber(String key) {
        Object v = get(key);
        try {
            // Numbers convert directly; any other value is parsed from its text, e.g. the string
            // "2.5" gives 2.5, while "abc" throws below.
            return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            throw new JSONException("JSONObject[" + key + "] is not a number.");
        }
    }

    public int getInt(String key) {
        Object v = get(key);
        // Numbers truncate through intValue (Double 3.9 gives 3); a string such as "42" goes
        // through getNumber and the double cast.
        return v instanceof Number ? ((Number) v).intValue() : (int) getNumber(key);
    }

    public long getLong(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).longValue() : (long) getNumber(key);
    }

    public double getDouble(String key) {
        return getNumber(key);
    }

    @SuppressWarnings("unchecked")
    public JSONObject getJSONObject(String key) {
        Object v = get(key);
        if (v instanceof JSONObject) {
            return (JSONObject) v;
        }
        if (v instanceof Map) {
            // The wrapper shares the nested map, so puts through it change the parent's data; it
            // inherits this object's upperKey.
            return new JSONObject((Map<String, Object>) v, upperKey);
        }
        throw new JSONException("JSONObject[" + key + "] is not a JSONObject.");
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        Object v = map.get(key(key));
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        // Also accepts the strings "true" and "false" in any case; anything else, including 1 or
        // 0, gives the default.
        if (v != null && ("true".equalsIgnoreCase(v.toString()) || "false".equalsIgnoreCase(v.toString()))) {
            return Boolean.parseBoolean(v.toString());
        }
        return defaultValue;
    }

    public int optInt(String key, int defaultValue) {
        try {
            // Absent keys and values that are not numbers both throw JSONException, so both give
            // the default.
            return getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public String optString(String key, String defaultValue) {
        Object v = map.get(key(key));
        // Unlike getString this never throws; any present value is turned into text.
        return v == null ? defaultValue : v.toString();
    }

    /**
     * 保存键值的Map本身（可修改）。
     */
    public Map<String, Object> getMap() {
        return map;
    }

    @Override
    public String toString() {
        return valueToString(map, false);
    }

    /**
     * 按标签取顶层的值的文本：数组、对象为其JSON文本，键不存在、值为null或文本无法解析时为""。
     */
    public static String getJsonStrByTag(String json, String tag, boolean upperKey) {
        // The tag is uppercased to match keys that convert uppercased; e.g. {"a":[1,2]} with tag
        // "a" and upperKey true finds "A" and returns "[1,2]".
        Object v = toMapFromJsonString(json, upperKey).get(upperKey ? tag.toUpperCase() : tag);
        return v == null ? "" : v.toString();
    }

    /**
     * 把JSON对象文本转为可修改的Map；文本为空或无法解析时返回空Map，从不返回null。
     */
    public static Map<String, Object> toMapFromJsonString(String json, boolean upperKey) {
        try {
            // A null text, non-object text such as "[1]" and syntax errors all throw JSONException
            // in parseObject and become an empty map here.
            return parseObject(json, upperKey);
        } catch (JSONException e) {
            return newMap();
        }
    }

    /**
     * 把Map（值可以是字符串、数字、布尔、嵌套的Map和List）写成JSON文本；map为null时为""。
     */
    public static String toJsonStringFromMap(Map<String, Object> map, boolean upperKey) {
        // With upperKey the keys of nested maps are uppercased too, because write passes the flag
        // down.
        return map == null ? "" : valueToString(map, upperKey);
    }

    static String valueToString(Object value, boolean upperKey) {
        JSONStringer w = new JSONStringer();
        write(w, value, upperKey);
        return w.toString();
    }

    private static void write(JSONWriter w, Object v, boolean upperKey) {
        if (v instanceof JSONObject) {
            // A JSONObject is written as its map, so wrapped and plain maps give the same text.
            v = ((JSONObject) v).map;
        }
        if (v instanceof Map) {
            w.object();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                // String.valueOf turns any key, even null, into text, since JSONWriter.key rejects
                // null.
                String k = String.valueOf(e.getKey());
                w.key(upperKey ? k.toUpperCase() : k);
                write(w, e.getValue(), upperKey);
            }
            w.endObject();
        } else if (v instanceof Collection) {
            w.array();
            for (Object item : (Collection<?>) v) {
                write(w, item, upperKey);
            }
            w.endArray();
        } else {
            w.value(v);
        }
    }

    static Map<String, Object> parseObject(String json, boolean upperKey) {
        Object v = parse(json, upperKey);
        if (!(v instanceof Map)) {
            throw new JSONException("A JSONObject text must begin with '{'");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> m = (Map<String, Object>) v;
        return m;
    }

    static Object parse(String json, boolean upperKey) {
        if (json == null) {
            throw new JSONException("Null JSON text.");
        }
        try {
            // nextValue reads one value from the start of the text; org.json's errors are
            // rewrapped so callers only need to catch this package's exception.
            return convert(new org.json.JSONTokener(json).nextValue(), upperKey);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /** org.json的值转为本类的数据模型 */
    private static Object convert(Object v, boolean upperKey) throws org.json.JSONException {
        if (v instanceof org.json.JSONObject) {
            org.json.JSONObject o = (org.json.JSONObject) v;
            Map<String, Object> m = newMap();
            for (Iterator<String> it = o.keys(); it.hasNext();) {
                String k = it.next();
                Object item = convert(o.get(k), upperKey);
                // Members whose value is JSON null are dropped from the map, while null array
                // elements below are kept as null.
                if (item != null) {
                    m.put(upperKey ? k.toUpperCase() : k, item);
                }
            }
            return m;
        }
        if (v instanceof org.json.JSONArray) {
            org.json.JSONArray a = (org.json.JSONArray) v;
            JSONArray list = new JSONArray();
            for (int i = 0; i < a.length(); i++) {
                list.add(convert(a.get(i), upperKey));
            }
            return list;
        }
        return v == org.json.JSONObject.NULL ? null : v;
    }

    /** 保持键的顺序、toString()为JSON文本的Map */
    private static Map<String, Object> newMap() {
        // The anonymous subclass gives every parsed or new map a JSON toString while keeping
        // insertion order.
        return new LinkedHashMap<String, Object>() {
            private static final long serialVersionUID = 1L;

            @Override
            public String toString() {
                return valueToString(this, false);
            }
        };
    }
}
