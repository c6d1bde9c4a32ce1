/*
 * Holds one customer value option as private ints and a name, reached through plain setters and
 * getters with no checks.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and changing
 * members stops earlier serialized copies from being read.
 */
public class CustomValueBean implements Serializable {

    /**
     * Int fields default to 0 when never set, so a stored 0 cannot be told apart from an unset
     * value.
     */
    private int compId;
    private int custValueId;
    private String custValueName;
    private int orderBy;
    private int paramNotCustValueId;
    private int scale;

    public void setCompId(int compId) {
        this.compId = compId;
    }

    public void setCustValueId(int custValueId) {
        this.custValueId = custValueId;
    }

    public void setCustValueName(String custValueName) {
        this.custValueName = custValueName;
    }

    public void setOrderBy(int order) {
        this.orderBy = order;
    }

    public void setParamNotCustValueId(int ParamNotCustValueId) {
        this.paramNotCustValueId = ParamNotCustValueId;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getCompId() {
        return compId;
    }

    public int getCustValueId() {
        return custValueId;
    }

    public String getCustValueName() {
        return custValueName;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public int getParamNotCustValueId() {
        return paramNotCustValueId;
    }

    public int getScale() {
        return scale;
    }
}
