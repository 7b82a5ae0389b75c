/*
 * Streams JSON text into a Writer while a small state machine rejects calls made in the wrong
 * order. mode says what the current level expects, stack holds the modes of the open containers,
 * and comma says whether the next element needs a separator; append, open and close update all
 * three together.
 */
package com.elravo;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * JSONWriter把JSON文本一步一步写入一个Writer：object()、key()、value()、endObject()，
 * array()、value()、endArray()。mode：'i' 还未写入，'o' 对象中等待键，'k' 等待键的值，
 * 'a' 数组中，'d' 文本已完整。
 */
public class JSONWriter {
    protected char mode = 'i';
    protected Writer writer;
    /** 当前层已写过元素，下一个元素前要写逗号 */
    private boolean comma;
    private final Deque<Character> stack = new ArrayDeque<Character>();

    public JSONWriter(Writer w) {
        this.writer = w;
    }

    private void write(String s) {
        try {
            writer.write(s);
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }

    private JSONWriter append(String s) {
        // Values are allowed only at the top before anything is written, inside an array, or right
        // after a key; once the top-level value is complete ('d'), any further value throws.
        if (mode != 'i' && mode != 'a' && mode != 'k') {
            throw new JSONException("Value out of sequence.");
        }
        // Inside objects key() writes the separating comma itself, so only arrays get it here.
        write(comma && mode == 'a' ? "," + s : s);
        mode = mode == 'i' ? 'd' : mode == 'k' ? 'o' : mode;
        comma = true;
        return this;
    }

    private JSONWriter open(char m, String c) {
        // The bracket is appended as a value first, so it gets the separator and state change of
        // its position; e.g. an array opened after a key leaves the enclosing level in 'o' before
        // 'a' is pushed.
        append(c);
        stack.push(m);
        mode = m;
        comma = false;
        return this;
    }

    private JSONWriter close(char m, String c) {
        if (mode != m) {
            throw new JSONException("Misplaced end" + c);
        }
        stack.pop();
        write(c);
        // Restores the enclosing level's mode. Trace: object(), key("a"), value(1), key("b"),
        // array(), value(2), value(3), endArray(), endObject() writes {"a":1,"b":[2,3]}.
        mode = stack.isEmpty() ? 'd' : stack.peek();
        comma = true;
        return this;
    }

    public JSONWriter array() {
        return open('a', "[");
    }

    public JSONWriter endArray() {
        return close('a', "]");
    }

    public JSONWriter object() {
        return open('o', "{");
    }

    public JSONWriter endObject() {
        return close('o', "}");
    }

    public JSONWriter key(String key) {
        if (mode != 'o' || key == null) {
            throw new JSONException("Misplaced key.");
        }
        write((comma ? "," : "") + org.json.JSONObject.quote(key) + ":");
        mode = 'k';
        return this;
    }

    /**
     * 写入一个简单值：null、数字、布尔、JSONString或（其余的）字符串。
     */
    public JSONWriter value(Object v) {
        if (v == null) {
            return append("null");
        }
        if (v instanceof JSONString) {
            // Its text is written raw, not quoted.
            return append(((JSONString) v).toJSONString());
        }
        if (v instanceof Double && !Double.isFinite((Double) v)
                || v instanceof Float && !Float.isFinite((Float) v)) {
            throw new JSONException("JSON does not allow non-finite numbers.");
        }
        if (v instanceof Number || v instanceof Boolean) {
            return append(v.toString());
        }
        return append(org.json.JSONObject.quote(v.toString()));
    }
}
