/*
 * Holds one argument or return value as an untyped value with a data-type tag and, for custom
 * classes, a class name, which AbilityJsonUtil reads to convert the value.
 */
package com.velvara.ability;

/**
 * 表示参数，或返回结果
 * <p>
 * 参数可能涉及到自定义类型、java基本类型，因此通过字段dataType标记
 *
 */
public class AbilityParam {
    /**
     * 参数的值，类型：所有数据类型
     */
    private Object value;
    /**
     * 参数是自定义类时，存储自定义类的名字，用于在获取参数时解析为自定义类型
     */
    private String className;
    /**
     * 参数的数据类型
     */
    private String dataType = "DT_UNDEFINED";

    public String getClassName() {
        return className;
    }

    public Object getValue() {
        return value;
    }

    public String getDataType() {
        return dataType;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The tag picks the conversion in AbilityJsonUtil.convertArgs; tags it does not list leave the
     * value as Gson parsed it.
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
