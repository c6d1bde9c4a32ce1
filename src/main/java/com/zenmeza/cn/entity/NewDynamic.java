/*
 * Holds one dynamic item as an int id, a type and a subtype, with its content kept as an unparsed
 * JSON string; the ints read 0 until set.
 */
package com.zenmeza.cn.entity;

public class NewDynamic {

    private int dynId;

    private int type;

    private String dynJson;

    private int subType;

    public int getDynId() {
        return dynId;
    }

    public void setDynId(int dynId) {
        this.dynId = dynId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDynJson() {
        return dynJson;
    }

    public void setDynJson(String dynJson) {
        this.dynJson = dynJson;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
}
