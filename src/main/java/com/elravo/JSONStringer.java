package com.elravo;

import java.io.StringWriter;

/**
 * JSONStringer提供了一种快速和便利的产生JSON文本字符串的方式。JSONStringer结构的实体有一些特定的方法。
 * datewriter的方法一次将JSON文本移动到另一个datewriter中。这种方式最大限度减少了内存消耗，使其在把它传给一个datewriter之前就能够产生JSON文本，
 * 并且使用第三方编码进一步的处理。
 */
public class JSONStringer extends JSONWriter {
    /**
     * 创建一个新的空白缓冲区的JSONStringer。
     */
    public JSONStringer() {
        super(new StringWriter());
    }

    /**
     * Return the JSON text. This method is used to obtain the product of the
     * JSONStringer instance. It will return <code>null</code> if there was a
     * problem in the construction of the JSON text (such as the calls to
     * <code>array</code> were not properly balanced with calls to 
     * <code>endArray</code>).
     * @return The JSON text.
     */
    public String toString() {
        // Only mode 'd' yields the buffered text; in any other mode this returns null, so callers
        // must check for null before using the result.
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}
