/*
 * Mutable, serializable bean that carries one tuihuo record between layers: keys for the order,
 * customer, company and ruku record, the people involved, times, a memo, raw and display states, a
 * storehouse object and a product list. Every scalar field is a String, including the sum and the
 * times, so callers parse and format values themselves. Each getter returns its field and each
 * setter stores the argument as given, with no validation, defaulting or copying, so fields left
 * unset read back as null.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

public class OrderTuihuo implements Serializable
{
	/**
	 * Fixed UID, so adding or removing fields keeps serialized streams from the older shape
	 * readable, with absent fields coming back null; changing a field's type is still
	 * incompatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read or replace the
	 * list without going through the accessors.
	 */
	List<Product> tuihuoProductList;          //退货商品列表
	private String tuihuoId;                  //退货id
	private String tuihuoNo;                  //退货流水号
	/**
	 * Ids and the matching names below (createrName, execUserName, custName) are separate fields;
	 * setting an id never fills or clears its name, so the caller sets both.
	 */
	private String createrId;                 //创建人id
	private String createrTime;               //创建时间
	private String execUser;                  //责任人id
	private String tuihuoTime;                //退货时间
	private String memo;                      //备注
	/**
	 * Raw state and tuihuoStateDisplay are independent, and the same holds for rukuState and
	 * rukuStateDisplay; the class never derives display text from a state, so a changed state
	 * leaves its display value stale or null until set too.
	 */
	private String state;                     //状态
	private String compId;                    //公司id
	private String orderId;                   //订单id
	private String orderNo;                   //订单流水号
	private String custId;                    //客户id
	private String rukuId;                    //入库id
	private String rukuNo;                    //入库流水号
	private String refund;                    //是否退款
	private String rukuState;                 //入库状态
	private String createrName;               //创建人名称
	private String execUserName;              //责任人名称
	private String custName;                  //客户名称
	private Storehouse storehouse;            //仓库 
	/**
	 * Kept as text, so any arithmetic needs parsing first; an unset sum is null, not zero.
	 */
	private String tuihuoSum;                 //退货总额
	private String tuihuoStateDisplay;        //退货状态展现
	private String rukuStateDisplay;          //入库状态展现
	
	public List<Product> getTuihuoProductList()
	{
		return tuihuoProductList;
	}
	/**
	 * Stores the caller's list reference itself, so later changes through either reference show up
	 * in both; null is accepted.
	 */
	public void setTuihuoProductList(List<Product> tuihuoProductList)
	{
		this.tuihuoProductList = tuihuoProductList;
	}
	public String getTuihuoId()
	{
		return tuihuoId;
	}
	public String getTuihuoStateDisplay()
	{
		return tuihuoStateDisplay;
	}
	public void setTuihuoStateDisplay(String tuihuoStateDisplay)
	{
		this.tuihuoStateDisplay = tuihuoStateDisplay;
	}
	public String getRukuStateDisplay()
	{
		return rukuStateDisplay;
	}
	public void setRukuStateDisplay(String rukuStateDisplay)
	{
		this.rukuStateDisplay = rukuStateDisplay;
	}
	public void setTuihuoId(String tuihuoId)
	{
		this.tuihuoId = tuihuoId;
	}
	public String getTuihuoNo()
	{
		return tuihuoNo;
	}
	public void setTuihuoNo(String tuihuoNo)
	{
		this.tuihuoNo = tuihuoNo;
	}
	public String getCreaterId()
	{
		return createrId;
	}
	public void setCreaterId(String createrId)
	{
		this.createrId = createrId;
	}
	public String getCreaterTime()
	{
		return createrTime;
	}
	public void setCreaterTime(String createrTime)
	{
		this.createrTime = createrTime;
	}
	public String getExecUser()
	{
		return execUser;
	}
	public void setExecUser(String execUser)
	{
		this.execUser = execUser;
	}
	public String getTuihuoTime()
	{
		return tuihuoTime;
	}
	public void setTuihuoTime(String tuihuoTime)
	{
		this.tuihuoTime = tuihuoTime;
	}
	public String getMemo()
	{
		return memo;
	}
	public void setMemo(String memo)
	{
		this.memo = memo;
	}
	public String getState()
	{
		return state;
	}
	public void setState(String state)
	{
		this.state = state;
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
	public String getOrderNo()
	{
		return orderNo;
	}
	public void setOrderNo(String orderNo)
	{
		this.orderNo = orderNo;
	}
	public String getCustId()
	{
		return custId;
	}
	public void setCustId(String custId)
	{
		this.custId = custId;
	}
	public String getRukuId()
	{
		return rukuId;
	}
	public void setRukuId(String rukuId)
	{
		this.rukuId = rukuId;
	}
	public String getRukuNo()
	{
		return rukuNo;
	}
	public void setRukuNo(String rukuNo)
	{
		this.rukuNo = rukuNo;
	}
	public String getRefund()
	{
		return refund;
	}
	public void setRefund(String refund)
	{
		this.refund = refund;
	}
	public String getRukuState()
	{
		return rukuState;
	}
	public void setRukuState(String rukuState)
	{
		this.rukuState = rukuState;
	}
	public String getCreaterName()
	{
		return createrName;
	}
	public void setCreaterName(String createrName)
	{
		this.createrName = createrName;
	}
	public String getExecUserName()
	{
		return execUserName;
	}
	public void setExecUserName(String execUserName)
	{
		this.execUserName = execUserName;
	}
	public String getCustName()
	{
		return custName;
	}
	public void setCustName(String custName)
	{
		this.custName = custName;
	}
	public Storehouse getStorehouse()
	{
		return storehouse;
	}
	/**
	 * Also kept by reference, not copied.
	 */
	public void setStorehouse(Storehouse storehouse)
	{
		this.storehouse = storehouse;
	}
	public String getTuihuoSum()
	{
		return tuihuoSum;
	}
	public void setTuihuoSum(String tuihuoSum)
	{
		this.tuihuoSum = tuihuoSum;
	}
}
