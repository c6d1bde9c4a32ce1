/*
 * Carries one collection record for an order, joined with display text for the order, customer,
 * responsible user, creator and auditor plus a user id used as a query filter. Most fields are
 * Strings holding ids, dates, money and coded values next to their display text; only auditState
 * and state are int. Every accessor reads or writes its own field with no conversion, and the
 * class is Serializable with an explicit UID.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 收款记录Bean
 */
public class ProceedsRecord implements Serializable
{
    /**
     * Explicit UID lets streams survive added or removed fields; changing a field's type, say
     * auditState from int to String, makes older streams fail to read.
     */
    private static final long serialVersionUID = -7907965587915744720L;
    private String recordId;               //收款记录id
    private String compId;                 //公司id
    private String orderId;                //订单id
    private String recordDate;             //收款日期
    private String batchNo;                //计划收款第几批
    /**
     * Money kept as text; "1000" and "1000.00" are equal amounts but unequal strings, so parse
     * before summing or comparing.
     */
    private String recordMoney;            //实收金额
    /**
     * Coded fields and their display text come in pairs (billState, payMethod and recordType with
     * their ...Display fields); none is derived from the other, so whoever sets a code sets its
     * text as well.
     */
    private String billState;              //发票状态
    private String payMethod;              //收款方式
    private String recordType;             //收款种类
    /**
     * dutyId and dutyName are independent, as are creator and creatorName; setting one never fills
     * the other.
     */
    private String dutyId;                 //责任人
    private String memo;                   //备注
    private String creator;                //填票人
    private String createDate;             //创建时间
    private String billStateDisplay;       //发票状态展示
    private String payMethodDisplay;       //收款方式展示
    private String orderTitle;             //订单标题
    private String custName;               //客户
    private String dutyName;               //责任人姓名
    private String batchNoDisplay;         //第几批展示
    private String recordTypeDisplay;      //收款种类展示
    /**
     * A filter value carried on the same object as the record data; nothing ties it to dutyId or
     * creator.
     */
    private String searchUserId;           //查询条件（员工id）
    private String orderNo;                //订单流水号
    /**
     * orderNo, orderSum and orderState are plain copies of order data, held as text and not kept
     * in step with the order after they are set.
     */
    private String orderSum;               //订单总额
    private String orderState;             //订单状态
    /**
     * Primitive ints, so a record built without setting them reads 0 for both audit and delete
     * state; 0 cannot stand for unknown, unlike the String fields, which read null.
     */
    private int auditState;            //审核状态
    private int state;                    //删除状态
    private String creatorName;            //创建人名称
    private String auditorName;            //审核人名称
    /**
     * Text like the other times, set apart from auditorName; one can be set without the other.
     */
    private String auditTime;              //审核时间
    
    public String getRecordId()
    {
        return recordId;
    }
    
    public void setRecordId(String recordId)
    {
        this.recordId = recordId;
    }
    
    public String getCompId()
    {
        return compId;
    }
    
    public void setCompId(String compId)
    {
        this.compId = compId;
    }
    
    public String getOrderId()
    {
        return orderId;
    }
    
    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }
    
    public String getRecordDate()
    {
        return recordDate;
    }
    
    public void setRecordDate(String recordDate)
    {
        this.recordDate = recordDate;
    }
    
    public String getBatchNo()
    {
        return batchNo;
    }
    
    public void setBatchNo(String batchNo)
    {
        this.batchNo = batchNo;
    }
    
    public String getRecordMoney()
    {
        return recordMoney;
    }
    
    public void setRecordMoney(String recordMoney)
    {
        this.recordMoney = recordMoney;
    }
    
    public String getBillState()
    {
        return billState;
    }
    
    public void setBillState(String billState)
    {
        this.billState = billState;
    }
    
    public String getPayMethod()
    {
        return payMethod;
    }
    
    public void setPayMethod(String payMethod)
    {
        this.payMethod = payMethod;
    }
    
    public String getRecordType()
    {
        return recordType;
    }
    
    public void setRecordType(String recordType)
    {
        this.recordType = recordType;
    }
    
    public String getDutyId()
    {
        return dutyId;
    }
    
    public void setDutyId(String dutyId)
    {
        this.dutyId = dutyId;
    }
    
    public String getMemo()
    {
        return memo;
    }
    
    public void setMemo(String memo)
    {
        this.memo = memo;
    }
    
    public String getCreator()
    {
        return creator;
    }
    
    public void setCreator(String creator)
    {
        this.creator = creator;
    }
    
    public String getCreateDate()
    {
        return createDate;
    }
    
    public void setCreateDate(String createDate)
    {
        this.createDate = createDate;
    }
    
    public String getBillStateDisplay()
    {
        return billStateDisplay;
    }
    
    public void setBillStateDisplay(String billStateDisplay)
    {
        this.billStateDisplay = billStateDisplay;
    }
    
    public String getPayMethodDisplay()
    {
        return payMethodDisplay;
    }
    
    public void setPayMethodDisplay(String payMethodDisplay)
    {
        this.payMethodDisplay = payMethodDisplay;
    }
    
    public String getOrderTitle()
    {
        return orderTitle;
    }
    
    public void setOrderTitle(String orderTitle)
    {
        this.orderTitle = orderTitle;
    }
    
    public String getCustName()
    {
        return custName;
    }
    
    public void setCustName(String custName)
    {
        this.custName = custName;
    }
    
    public String getDutyName()
    {
        return dutyName;
    }
    
    public void setDutyName(String dutyName)
    {
        this.dutyName = dutyName;
    }
    public String getBatchNoDisplay()
    {
        return batchNoDisplay;
    }
    
    public void setBatchNoDisplay(String batchNoDisplay)
    {
        this.batchNoDisplay = batchNoDisplay;
    }
    
    public String getRecordTypeDisplay()
    {
        return recordTypeDisplay;
    }
    
    public void setRecordTypeDisplay(String recordTypeDisplay)
    {
        this.recordTypeDisplay = recordTypeDisplay;
    }
    
    public String getSearchUserId()
    {
        return searchUserId;
    }
    
    public void setSearchUserId(String searchUserId)
    {
        this.searchUserId = searchUserId;
    }
    
    public String getOrderNo()
    {
        return orderNo;
    }
    
    public void setOrderNo(String orderNo)
    {
        this.orderNo = orderNo;
    }
    
    public String getOrderSum()
    {
        return orderSum;
    }
    
    public void setOrderSum(String orderSum)
    {
        this.orderSum = orderSum;
    }
    
    public String getOrderState()
    {
        return orderState;
    }
    
    public void setOrderState(String orderState)
    {
        this.orderState = orderState;
    }
    
    public int getAuditState()
    {
        return auditState;
    }
    
    public void setAuditState(int auditState)
    {
        this.auditState = auditState;
    }
    
    public int getState()
    {
        return state;
    }
    
    public void setState(int state)
    {
        this.state = state;
    }
    
    public String getCreatorName()
    {
        return creatorName;
    }
    
    public void setCreatorName(String creatorName)
    {
        this.creatorName = creatorName;
    }
    
    public String getAuditorName()
    {
        return auditorName;
    }
    
    public void setAuditorName(String auditorName)
    {
        this.auditorName = auditorName;
    }
    
    public String getAuditTime()
    {
        return auditTime;
    }
    
    public void setAuditTime(String auditTime)
    {
        this.auditTime = auditTime;
    }
}
