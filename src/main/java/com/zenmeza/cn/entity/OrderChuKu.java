/*
 * Describes one ChuKu record: its id and number, a String state code with separate display text,
 * creator and executor, dates, memo, the Storehouse it uses, the linked order and a list of
 * Product lines. Setting the state code does not update chukuStateDisplay, so callers set both.
 * Every value is stored as passed in, with no checks.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

public class OrderChuKu implements Serializable {
    /**
     * Fixed serialization id; changing it breaks reading older serialized copies.
     */
    private static final long serialVersionUID = 1L;
    /**
     * State codes are Strings, so compare them with equals, because == tests identity.
     */
    public static String CHUKU_STATE_1 = "1";
    public static String CHUKU_STATE_2 = "2";
    public static String CHUKU_STATE_3 = "3";
    private String chukuId;
    private String chukuNo;
    /**
     * Held by reference and null until set.
     */
    private Storehouse storehouse;
    private String chukuState;
    private String chukuStateDisplay;
    private String chukuCreaterName;
    private String chukuCreaterId;
    /**
     * Dates are text; nothing here parses or orders them.
     */
    private String createDate;
    private String execUserName;
    private String execUserId;
    private String chukuMemo;
    private String execDate;
    /**
     * The list is stored and returned by reference, so edits through either side reach the same
     * list.
     */
    private List<Product> chukuProductList;
    private String orderNo;
    private String orderId;
    private String title;

    public String getChukuId() {
        return chukuId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public List<Product> getChukuProductList() {
        return chukuProductList;
    }

    public Storehouse getStorehouse() {
        return storehouse;
    }

    public void setStorehouse(Storehouse storehouse) {
        this.storehouse = storehouse;
    }

    public void setChukuProductList(List<Product> chukuProductList) {
        this.chukuProductList = chukuProductList;
    }

    public void setChukuId(String chukuId) {
        this.chukuId = chukuId;
    }

    public String getChukuNo() {
        return chukuNo;
    }

    public void setChukuNo(String chukuNo) {
        this.chukuNo = chukuNo;
    }

    public String getChukuState() {
        return chukuState;
    }

    public void setChukuState(String chukuState) {
        this.chukuState = chukuState;
    }

    public String getChukuStateDisplay() {
        return chukuStateDisplay;
    }

    public void setChukuStateDisplay(String chukuStateDisplay) {
        this.chukuStateDisplay = chukuStateDisplay;
    }

    public String getChukuCreaterName() {
        return chukuCreaterName;
    }

    public void setChukuCreaterName(String chukuCreaterName) {
        this.chukuCreaterName = chukuCreaterName;
    }

    public String getChukuCreaterId() {
        return chukuCreaterId;
    }

    public void setChukuCreaterId(String chukuCreaterId) {
        this.chukuCreaterId = chukuCreaterId;
    }

    public String getExecUserName() {
        return execUserName;
    }

    public void setExecUserName(String execUserName) {
        this.execUserName = execUserName;
    }

    public String getExecUserId() {
        return execUserId;
    }

    public void setExecUserId(String execUserId) {
        this.execUserId = execUserId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getExecDate() {
        return execDate;
    }

    public void setExecDate(String execDate) {
        this.execDate = execDate;
    }

    public String getChukuMemo() {
        return chukuMemo;
    }

    public void setChukuMemo(String chukuMemo) {
        this.chukuMemo = chukuMemo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
