/*
 * A List that prints itself as JSON text, plus a helper that reads JSON array text into a list of
 * maps through JSONObject's parser.
 */
package com.elravo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * JSON数组：一个toString()为JSON文本的List。
 */
public class JSONArray extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;

    JSONArray() {
    }

    public JSONArray(Collection<?> items) {
        super(items);
    }

    @Override
    public String toString() {
        // Keys of nested maps are written as stored, never uppercased here.
        return JSONObject.valueToString(this, false);
    }

    /**
     * 把对象数组的JSON文本转为List&lt;Map&gt;；文本为空或无法解析时返回空List，从不返回null。
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static List<Map<String, Object>> toListMapFromJson(String json, boolean upperKey) {
        try {
            // Any other top-level value, such as an object, falls through to the empty list, like
            // a parse failure does.
            Object v = JSONObject.parse(json, upperKey);
            if (v instanceof List) {
                return (List) v;
            }
        } catch (JSONException e) {
        }
        return (List) new JSONArray();
    }
}
