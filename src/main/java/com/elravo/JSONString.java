package com.elravo;

/**
 * 为实现了将对象的信息转换为JSON字符串的相关方法定义了一个接口。系列化的接口也许有用。
 */
public interface JSONString {
    /**
     * 转换为JSON文本。该文本应该符合JSON的规则：每个值没有包含标签。
     * @return 一个字符串
     */
    String toJSONString();
}
