/*
 * Carries one planned collection batch for an order: ids, date, batch number, planned and recorded
 * money, the responsible user, the creator, a paid flag and display-only text such as customer
 * name and order title. All fields are Strings, so amounts and dates are neither checked nor
 * parsed here, and each accessor just reads or writes its own field. It implements Serializable
 * with an explicit UID.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 收款计划Bean
 */
public class ProceedsPlan implements Serializable
{
    /**
     * Explicit UID keeps streams readable after fields are added or removed; only a type change to
     * an existing field breaks them.
     */
    private static final long serialVersionUID = 6587608753002403336L;
    private String planId;                   //收款计划id
    private String compId;                   //公司id
    private String orderId;                  //订单id
    private String proceedsDate;             //收款日期
    /**
     * batchNo and batchNoDisplay are filled independently; nothing here computes the display text
     * from the number.
     */
    private String batchNo;                  //计划收款第几批
    /**
     * Planned money and recordMoney are both text, so compare them only after parsing: "100.00"
     * and "100" differ as strings but are equal as numbers.
     */
    private String money;                    //计划收款金额
    private String dutyUser;                 //责任人
    private String memo;                     //备注
    private String creatorName;              //填写人姓名
    private String createTime;               //填写时间
    /**
     * A String rather than a boolean, so which values mean paid is settled by the callers, not by
     * this class.
     */
    private String payFlag;                  //是否已收款
    private String recordMoney;              //实收金额
    private String batchNoDisplay;           //第几批展示
    /**
     * Pairs with dutyUser, which holds the key; the name is not looked up here, so set both.
     */
    private String dutyUserName;             //责任人展示
    private String custName;                 //客户
    private String orderTitle;               //订单
    
    public String getPlanId()
    {
        return planId;
    }
    
    public void setPlanId(String planId)
    {
        this.planId = planId;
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
    
    public String getProceedsDate()
    {
        return proceedsDate;
    }
    
    public void setProceedsDate(String proceedsDate)
    {
        this.proceedsDate = proceedsDate;
    }
    
    public String getBatchNo()
    {
        return batchNo;
    }
    
    public void setBatchNo(String batchNo)
    {
        this.batchNo = batchNo;
    }
    
    public String getMoney()
    {
        return money;
    }
    
    public void setMoney(String money)
    {
        this.money = money;
    }
    
    public String getDutyUser()
    {
        return dutyUser;
    }
    
    public void setDutyUser(String dutyUser)
    {
        this.dutyUser = dutyUser;
    }
    
    public String getMemo()
    {
        return memo;
    }
    
    public void setMemo(String memo)
    {
        this.memo = memo;
    }
    
    public String getCreatorName()
    {
        return creatorName;
    }
    
    public void setCreatorName(String creatorName)
    {
        this.creatorName = creatorName;
    }
    
    public String getCreateTime()
    {
        return createTime;
    }
    
    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }
    
    public String getPayFlag()
    {
        return payFlag;
    }
    
    public void setPayFlag(String payFlag)
    {
        this.payFlag = payFlag;
    }
    
    public String getRecordMoney()
    {
        return recordMoney;
    }
    
    public void setRecordMoney(String recordMoney)
    {
        this.recordMoney = recordMoney;
    }
    
    public String getBatchNoDisplay()
    {
        return batchNoDisplay;
    }
    
    public void setBatchNoDisplay(String batchNoDisplay)
    {
        this.batchNoDisplay = batchNoDisplay;
    }
    
	public String getDutyUserName() 
	{
		return dutyUserName;
	}
	
	public void setDutyUserName(String dutyUserName) 
	{
		this.dutyUserName = dutyUserName;
	}
	
	public String getCustName() 
	{
		return custName;
	}
	
	public void setCustName(String custName) 
	{
		this.custName = custName;
	}
	
	public String getOrderTitle() 
	{
		return orderTitle;
	}
	
	public void setOrderTitle(String orderTitle) 
	{
		this.orderTitle = orderTitle;
	}
}
