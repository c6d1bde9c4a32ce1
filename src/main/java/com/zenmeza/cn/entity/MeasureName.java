/*
 * One unit row tied to a product by proId, with serialVersionUID fixed at 1L so field additions
 * keep old serialized data readable.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * One unit of measure of a product; baseMeasureConvert is how many base units it holds.
 */
public class MeasureName implements Serializable {
    private static final long serialVersionUID = 1L;
    private String measureId;
    private String measureName;
    private String proId;
    /**
     * A string, so converting a quantity in this unit to base units needs parsing first. For
     * example, with "12", 3 of this unit are 3 × 12 = 36 base units, and parsing a null value
     * throws.
     */
    private String baseMeasureConvert;

    public String getMeasureId() {
        return measureId;
    }

    public void setMeasureId(String measureId) {
        this.measureId = measureId;
    }

    public String getMeasureName() {
        return measureName;
    }

    public void setMeasureName(String measureName) {
        this.measureName = measureName;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getBaseMeasureConvert() {
        return baseMeasureConvert;
    }

    public void setBaseMeasureConvert(String baseMeasureConvert) {
        this.baseMeasureConvert = baseMeasureConvert;
    }
}
