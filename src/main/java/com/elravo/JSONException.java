/*
 * Carries JSON failures unchecked; wrapping a cause copies its message, so org.json and I/O errors
 * keep their text.
 */
package com.elravo;

/**
 * JSON文本有误、取值的键不存在或类型不符时抛出。不需要声明捕获。
 */
public class JSONException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
