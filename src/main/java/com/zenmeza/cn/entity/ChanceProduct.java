/*
 * Describes one product line on an opportunity. It keeps two unit-and-price groups side by side,
 * old and final, each made of a measure id, its name and a price string, plus a list of
 * MeasureName items. Ids and the count are primitives, while prices and money are strings, so any
 * total has to be parsed and computed by the reader.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A product attached to an opportunity: the list price and unit (oldPro*), the agreed price and unit (finalPro*), count and total money.
 */
public class ChanceProduct implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Both ids are primitive longs and read 0 when never set.
     */
    private long id;
    private long proId;
    private String proName;
    /**
     * proCount is an int, so it cannot hold a fractional quantity.
     */
    private int proCount;
    /**
     * Each measure id and its name are set separately. Nothing keeps a name matching its id, in
     * the old group or the final one.
     */
    private long oldProMeasure;
    private String oldProMeasureName;
    private String oldProPrice;
    private long finalProMeasure;
    private String finalProMeasureName;
    private String finalProPrice;
    /**
     * money is not computed from proCount and finalProPrice; it holds whatever string was set. For
     * example, a count of 3 at "10.00" leaves money untouched rather than filling it with "30.00".
     */
    private String money;
    private String memo;
    /**
     * Null until set. The getter and setter share the list reference without copying.
     */
    private List<MeasureName> measureNames;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProId() {
        return proId;
    }

    public void setProId(long proId) {
        this.proId = proId;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public int getProCount() {
        return proCount;
    }

    public void setProCount(int proCount) {
        this.proCount = proCount;
    }

    public long getOldProMeasure() {
        return oldProMeasure;
    }

    public void setOldProMeasure(long oldProMeasure) {
        this.oldProMeasure = oldProMeasure;
    }

    public String getOldProMeasureName() {
        return oldProMeasureName;
    }

    public void setOldProMeasureName(String oldProMeasureName) {
        this.oldProMeasureName = oldProMeasureName;
    }

    public String getOldProPrice() {
        return oldProPrice;
    }

    public void setOldProPrice(String oldProPrice) {
        this.oldProPrice = oldProPrice;
    }

    public long getFinalProMeasure() {
        return finalProMeasure;
    }

    public void setFinalProMeasure(long finalProMeasure) {
        this.finalProMeasure = finalProMeasure;
    }

    public String getFinalProMeasureName() {
        return finalProMeasureName;
    }

    public void setFinalProMeasureName(String finalProMeasureName) {
        this.finalProMeasureName = finalProMeasureName;
    }

    public String getFinalProPrice() {
        return finalProPrice;
    }

    public void setFinalProPrice(String finalProPrice) {
        this.finalProPrice = finalProPrice;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public List<MeasureName> getMeasureNames() {
        return measureNames;
    }

    public void setMeasureNames(List<MeasureName> measureNames) {
        this.measureNames = measureNames;
    }
}
