/*
 * Holds one agreement as a flat bean filled through setters. Ids and counts are primitive long or
 * int, while money and dates are kept as strings. Extra form fields arrive in fieldItemJson as
 * DynimacFormBean items. The four plan and record counts give only how many exist, not the items
 * themselves.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An agreement (contract): customer, opportunity, dates, sum, approval state and the counts of its payment and delivery plans and records.
 */
public class AgreementBean implements Serializable {
    /**
     * Kept at 1 rather than a computed value, so adding fields does not by itself stop older
     * serialized copies from loading.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Ids are primitive longs. An id that was never set reads as 0, never null, so a check for a
     * missing customer, opportunity or user has to test for 0.
     */
    private long orderId;
    private String orderNo;
    private String orderTitle;
    private long custId;
    private String custName;
    private long chanceId;
    private String chanceName;
    private long userId;
    private String orderUserName;
    private String contactUser;
    /**
     * orderDate, startTime and endTime are unparsed strings, and no order between start and end is
     * checked.
     */
    private String orderDate;
    private String startTime;
    private String endTime;
    /**
     * sum and recordMoney are strings, so comparing or adding them means parsing them first and
     * handling null or non-numeric text.
     */
    private String sum;
    private String recordMoney;
    /**
     * payMethod is the raw code and payMethodDisplay its text. They are set separately, and
     * nothing keeps them in step.
     */
    private int payMethod;
    private String payMethodDisplay;
    /**
     * deliverAddr, productService, contractText and memo are free text, kept exactly as set.
     */
    private String deliverAddr;
    private String productService;
    private String contractText;
    private String memo;
    /**
     * orderState, state and auditState are separate int codes that default to 0. Only state has a
     * matching display string in this bean.
     */
    private int orderState;
    private int state;
    private String stateDisplay;
    private int auditState;
    /**
     * auditUserId and auditUserName are set independently, so a reader should not assume that one
     * implies the other.
     */
    private long auditUserId;
    private String auditUserName;
    /**
     * updateAuthority is an int read as given. The bean itself does not stop any setter from being
     * called.
     */
    private int updateAuthority;
    /**
     * These four counts are plain ints, 0 until set. The plans and records they count are not held
     * in this bean.
     */
    private int planCount;
    private int recordCount;
    private int deliveryPlanCount;
    private int deliveryRecordCount;
    /**
     * Null until set. The getter returns the stored list object itself, so changes made through it
     * also change this bean.
     */
    private List<DynimacFormBean> fieldItemJson;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public long getCustId() {
        return custId;
    }

    public void setCustId(long custId) {
        this.custId = custId;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public long getChanceId() {
        return chanceId;
    }

    public void setChanceId(long chanceId) {
        this.chanceId = chanceId;
    }

    public String getChanceName() {
        return chanceName;
    }

    public void setChanceName(String chanceName) {
        this.chanceName = chanceName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getOrderUserName() {
        return orderUserName;
    }

    public void setOrderUserName(String orderUserName) {
        this.orderUserName = orderUserName;
    }

    public String getContactUser() {
        return contactUser;
    }

    public void setContactUser(String contactUser) {
        this.contactUser = contactUser;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getRecordMoney() {
        return recordMoney;
    }

    public void setRecordMoney(String recordMoney) {
        this.recordMoney = recordMoney;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public String getPayMethodDisplay() {
        return payMethodDisplay;
    }

    public void setPayMethodDisplay(String payMethodDisplay) {
        this.payMethodDisplay = payMethodDisplay;
    }

    public String getDeliverAddr() {
        return deliverAddr;
    }

    public void setDeliverAddr(String deliverAddr) {
        this.deliverAddr = deliverAddr;
    }

    public String getProductService() {
        return productService;
    }

    public void setProductService(String productService) {
        this.productService = productService;
    }

    public String getContractText() {
        return contractText;
    }

    public void setContractText(String contractText) {
        this.contractText = contractText;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStateDisplay() {
        return stateDisplay;
    }

    public void setStateDisplay(String stateDisplay) {
        this.stateDisplay = stateDisplay;
    }

    public int getAuditState() {
        return auditState;
    }

    public void setAuditState(int auditState) {
        this.auditState = auditState;
    }

    public long getAuditUserId() {
        return auditUserId;
    }

    public void setAuditUserId(long auditUserId) {
        this.auditUserId = auditUserId;
    }

    public String getAuditUserName() {
        return auditUserName;
    }

    public void setAuditUserName(String auditUserName) {
        this.auditUserName = auditUserName;
    }

    public int getUpdateAuthority() {
        return updateAuthority;
    }

    public void setUpdateAuthority(int updateAuthority) {
        this.updateAuthority = updateAuthority;
    }

    public int getPlanCount() {
        return planCount;
    }

    public void setPlanCount(int planCount) {
        this.planCount = planCount;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public int getDeliveryPlanCount() {
        return deliveryPlanCount;
    }

    public void setDeliveryPlanCount(int deliveryPlanCount) {
        this.deliveryPlanCount = deliveryPlanCount;
    }

    public int getDeliveryRecordCount() {
        return deliveryRecordCount;
    }

    public void setDeliveryRecordCount(int deliveryRecordCount) {
        this.deliveryRecordCount = deliveryRecordCount;
    }

    public List<DynimacFormBean> getFieldItemJson() {
        return fieldItemJson;
    }

    /**
     * Stores the reference as passed, without copying, so later edits to the caller's list show up
     * here too.
     */
    public void setFieldItemJson(List<DynimacFormBean> fieldItemJson) {
        this.fieldItemJson = fieldItemJson;
    }
}
