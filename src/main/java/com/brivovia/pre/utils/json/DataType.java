package com.brivovia.pre.utils.json;

/**
 * 数据类型
 *
 */
@Deprecated
public enum DataType
{
    /**
     * 字符串类型
     */
    STRING,
    /**
     * 整型类型
     */
    INTEGER,
    /**
     * 布尔类型
     */
    BOOLEAN,
    /**
     * 长整型类型
     */
    LONG,
    /**
     * 浮点类型
     */
    FLOAT,
    /**
     * 双浮点类型
     */
    DOUBLE,
    /**
     * 对象类型
     */
    OBJECT,
    /**
     * 列表类型
     */
    LIST
}
