package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 描述: 商机
 */

public class Business implements Serializable {
	/**
	 * Changing this value makes Business instances serialized with the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 140602074565738831L;
	/**
	 * Public fields and setters write the same state, and the setters add no checks, so direct
	 * assignment and setter calls are equivalent.
	 */
	public Long chanceId;
	public String custId;
	public String contactId;
	public String exUserId;
	public String exUserName;
	public String exUserMinPhoto;
	public String userId;
	public String userName;
	public String chanceName;
	public String chanceSource;
	public String chanceSourceDisplay;
	public String dealDate;
	/**
	 * dealMoney and the ...Counts fields are Strings, so parse them before doing any arithmetic.
	 */
	public String dealMoney;
	/**
	 * stage and stageDisplay are independent, so setting one never updates the other. The same
	 * holds for chanceSource/chanceSourceDisplay and closeReason/closeReasonDisplay.
	 */
	public int stage;
	public String stageDisplay;
	public String memo;
	public String createtime;
	public String minIcon;
	public String orderCounts;
	public String recordCounts;
	//客户名称
	public String custName;
	public String realName;
	public Long compId;
	public String productCounts;
	public String scheduleCounts;
	public String linkManCounts;
	/**
	 * favoriteFlag, closeReason, itemIds, closeReasonDisplay and overallPercentage are private, so
	 * they are reachable only through their accessors, unlike the public fields.
	 */
	private String favoriteFlag;
	public List<User> followUser;
	//自定义字段
	public List<DynimacFormBean> expandForms;
	private String closeReason;
	private String itemIds;
	// 最后一次跟进时间
	public String lastRecordTime;
	//输单原因显示值
	private String closeReasonDisplay;
	//赢单率
	private float overallPercentage;

	public List<DynimacFormBean> getExpandForms() {
		return expandForms;
	}

	public void setExpandForms(List<DynimacFormBean> expandForms) {
		this.expandForms = expandForms;
	}

	public String getChanceSourceDisplay() {
		return chanceSourceDisplay;
	}

	public void setChanceSourceDisplay(String chanceSourceDisplay) {
		this.chanceSourceDisplay = chanceSourceDisplay;
	}

	public String getCustName() {
		return custName;
	}
	
	public void setCustName(String custName) {
		this.custName = custName;
	}
	
	public String getRealName() {
		return realName;
	}
	
	public void setRealName(String realName) {
		this.realName = realName;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public Long getChanceId() {
		return chanceId;
	}

	public void setChanceId(Long chanceId) {
		this.chanceId = chanceId;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getChanceName() {
		return chanceName;
	}

	public void setChanceName(String chanceName) {
		this.chanceName = chanceName;
	}

	public String getDealDate() {
		return dealDate;
	}

	public void setDealDate(String dealDate) {
		this.dealDate = dealDate;
	}

	public String getDealMoney() {
		return dealMoney;
	}

	public void setDealMoney(String dealMoney) {
		this.dealMoney = dealMoney;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public String getChanceSource() {
		return chanceSource;
	}

	public void setChanceSource(String chanceSource) {
		this.chanceSource = chanceSource;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public Long getCompId() {
		return compId;
	}

	public void setCompId(Long compId) {
		this.compId = compId;
	}

	public List<User> getFollowUser() {
		return followUser;
	}

	public void setFollowUser(List<User> followUser) {
		this.followUser = followUser;
	}

	public String getExUserId() {
		return exUserId;
	}

	public void setExUserId(String exUserId) {
		this.exUserId = exUserId;
	}

	public String getExUserName() {
		return exUserName;
	}

	public void setExUserName(String exUserName) {
		this.exUserName = exUserName;
	}

	public String getExUserMinPhoto() {
		return exUserMinPhoto;
	}

	public void setExUserMinPhoto(String exUserMinPhoto) {
		this.exUserMinPhoto = exUserMinPhoto;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMinIcon() {
		return minIcon;
	}

	public void setMinIcon(String minIcon) {
		this.minIcon = minIcon;
	}

	public String getOrderCounts() {
		return orderCounts;
	}

	public void setOrderCounts(String orderCounts) {
		this.orderCounts = orderCounts;
	}

	public String getRecordCounts() {
		return recordCounts;
	}

	public void setRecordCounts(String recordCounts) {
		this.recordCounts = recordCounts;
	}

	
	public String getStageDisplay() {
		return stageDisplay;
	}

	public void setStageDisplay(String stageDisplay) {
		this.stageDisplay = stageDisplay;
	}
	
	public String getFavoriteFlag() {
		return favoriteFlag;
	}
	
	public void setFavoriteFlag(String favoriteFlag) {
		this.favoriteFlag = favoriteFlag;
	}

	/**
	 * Depends only on chanceId, matching equals. It dereferences chanceId, so chanceId must be
	 * non-null before the object is hashed, for example as a HashSet element or HashMap key.
	 */
	@Override
	public int hashCode() {
		return chanceId.hashCode();
	}

	/**
	 * Equality is by chanceId alone, so two objects with the same id are equal whatever their
	 * other fields. Two null ids are equal. Because of instanceof, a subclass instance can equal a
	 * plain Business.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Business)) {
			return false;
		}
		Long otherId = ((Business) o).getChanceId();
		return chanceId == null ? otherId == null : chanceId.equals(otherId);
	}

	public String getProductCounts() {
		return productCounts;
	}

	public void setProductCounts(String productCounts) {
		this.productCounts = productCounts;
	}

	public String getScheduleCounts() {
		return scheduleCounts;
	}

	public void setScheduleCounts(String scheduleCounts) {
		this.scheduleCounts = scheduleCounts;
	}

	public String getLinkManCounts() {
		return linkManCounts;
	}

	public void setLinkManCounts(String linkManCounts) {
		this.linkManCounts = linkManCounts;
	}
	
	public String getItemIds() {
		return itemIds;
	}
	
	public void setItemIds(String itemIds) {
		this.itemIds = itemIds;
	}
	
	public String getCloseReason() {
		return closeReason;
	}
	
	public void setCloseReason(String closeReason) {
		this.closeReason = closeReason;
	}
	
	public float getOverallPercentage() {
		return overallPercentage;
	}
	
	public void setOverallPercentage(float overallPercentage) {
		this.overallPercentage = overallPercentage;
	}
	
	public String getCloseReasonDisplay() {
		return closeReasonDisplay;
	}
	
	public void setCloseReasonDisplay(String closeReasonDisplay) {
		this.closeReasonDisplay = closeReasonDisplay;
	}
	
	/**
	 * Reads and writes lastRecordTime, as there is no separate followTime field. The bean property
	 * here is followTime while the public field is lastRecordTime.
	 */
	public String getFollowTime() {
		return lastRecordTime;
	}
	
	public void setFollowTime(String lastRecordTime) {
		this.lastRecordTime = lastRecordTime;
	}
}
