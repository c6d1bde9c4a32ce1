/*
 * Holds one delivery line of an order as plain data. Each field is read and written only through
 * its own getter and setter, with no checks, defaults or derived values, so whatever a caller
 * stores comes back unchanged. The ids (deliveryId, orderId, proId and the measure ids) are
 * primitive longs and read as 0 until set. Quantities, prices and dates are strings, and whoever
 * computes with them must parse them first.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A delivery plan (type 1) or delivery record (type 2) of an agreement: which product, how many in which unit, when and to whom.
 */
public class OrderDelivery implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable while the field set stays the
     * same.
     */
    private static final long serialVersionUID = 1L;
    private long deliveryId;
    private long orderId;
    /**
     * A plain int, so nothing here rejects values other than the 1 and 2 named in the class
     * comment; an instance whose type was never set reads 0, which is neither a plan nor a record.
     */
    private int type;
    private String custName;
    private String batchNo;
    /**
     * batchNo and batchNoDisplay are set independently, and neither is derived from the other, so
     * a caller that changes the batch must update both.
     */
    private String batchNoDisplay;
    private String deliveryDate;
    private long proId;
    private String proName;
    private String proPrice;
    /**
     * The chosen unit (measureId) and the original unit fields (origMeasureId, origMeasureName,
     * origMeasureNum) are stored side by side; setting one never changes the others.
     */
    private long measureId;
    private long origMeasureId;
    private String origMeasureName;
    /**
     * The original amount is a string, so converting it, for example "12" in the original unit,
     * needs parsing before any arithmetic.
     */
    private String origMeasureNum;
    private String price;
    private String receiver;
    private String require;
    private String deliveryCondition;
    private String memo;
    /**
     * The list reference is stored and returned as given, not copied, so changes made through the
     * getter's result show in this object; it stays null until set.
     */
    private List<MeasureName> productMeasures;

    public long getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(long deliveryId) {
        this.deliveryId = deliveryId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getBatchNoDisplay() {
        return batchNoDisplay;
    }

    public void setBatchNoDisplay(String batchNoDisplay) {
        this.batchNoDisplay = batchNoDisplay;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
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

    public String getProPrice() {
        return proPrice;
    }

    public void setProPrice(String proPrice) {
        this.proPrice = proPrice;
    }

    public long getMeasureId() {
        return measureId;
    }

    public void setMeasureId(long measureId) {
        this.measureId = measureId;
    }

    public long getOrigMeasureId() {
        return origMeasureId;
    }

    public void setOrigMeasureId(long origMeasureId) {
        this.origMeasureId = origMeasureId;
    }

    public String getOrigMeasureName() {
        return origMeasureName;
    }

    public void setOrigMeasureName(String origMeasureName) {
        this.origMeasureName = origMeasureName;
    }

    public String getOrigMeasureNum() {
        return origMeasureNum;
    }

    public void setOrigMeasureNum(String origMeasureNum) {
        this.origMeasureNum = origMeasureNum;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getRequire() {
        return require;
    }

    public void setRequire(String require) {
        this.require = require;
    }

    public String getDeliveryCondition() {
        return deliveryCondition;
    }

    public void setDeliveryCondition(String deliveryCondition) {
        this.deliveryCondition = deliveryCondition;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public List<MeasureName> getProductMeasures() {
        return productMeasures;
    }

    public void setProductMeasures(List<MeasureName> productMeasures) {
        this.productMeasures = productMeasures;
    }
}
