/*
 * Holds one customer as a large flat bean: identity and pinyin, owner and previous owner, address
 * and contact lines, type, value and rank codes with their display strings, location and distance,
 * visit and promotion details, and activity counts. Most fields are strings, including latitude,
 * longitude and distance, so nothing here parses or compares them. The counts are ints that
 * default to 0. followUser, expandForms and visitrecord link to other entities and are held by
 * reference.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A customer (客户).
 */
public class Custom implements Serializable {

	/**
	 * No serialVersionUID is declared, so the runtime computes one from the class's members. Any
	 * field change alters it, and copies serialized before the change then fail to load.
	 */
	private String custId;
	private String custName;
	private String pinyin;
	private String compId;
	/**
	 * userId/userName and exUserId/exUserName are two separate user pairs; setting one pair leaves
	 * the other untouched.
	 */
	private String userId;
	private String userName;
	private String exUserId;
	private String exUserName;
	private String custAddr;
	private String custPhone;
	private String fax;
	private String url;
	private String postCode;
	/**
	 * province, city and industry are plain strings; no lookup or validation happens here.
	 */
	private String province;
	private String city;
	private String industry;
	/**
	 * custType and custValue are independent of their *Display fields, so a code and its shown
	 * text can disagree if only one is set.
	 */
	private String custType;
	private String custTypeDisplay;
	private String custValue;
	private String custValueDisplay;
	/**
	 * custValueStar and cus_rank are strings kept as given; the bean computes neither from
	 * custValue.
	 */
	private String custValueStar;
	private String cus_rank;
	/**
	 * custState and state are separate fields with no link between them.
	 */
	private String custState;
	private String state;
	/**
	 * custMemo and memo are two distinct note fields; setting one does not fill the other.
	 */
	private String custMemo;
	private String memo;
	/**
	 * Coordinates and distance are strings, so using them as numbers needs parsing, and a null
	 * value makes Double.parseDouble throw a NullPointerException.
	 */
	private String latitude;
	private String longitude;
	private String distance;
	/**
	 * minPhoto is stored as set; no url is built or checked here.
	 */
	private String minPhoto;
	/**
	 * favoriteFlag is text rather than a boolean, so its meaning rests on the values callers use.
	 */
	private String favoriteFlag;
	/**
	 * creatTime, followTime and visitTime are unparsed strings, so comparing them needs parsing
	 * first.
	 */
	private String creatTime;
	private String followTime;
	private String visitTime;
	/**
	 * The visit fields hold ids and a state string as given, and visitStateStr is not derived from
	 * visitrecord.
	 */
	private String visitStateStr;
	private String visitRecordId;
	private String visitplanId;
	/**
	 * startDate and endDate are not checked for order.
	 */
	private String startDate;
	private String endDate;
	private String contactId;
	/**
	 * promoting is a string, not a boolean.
	 */
	private String promoting;
	/**
	 * These counts are ints that default to 0 and are set directly, and none is derived from the
	 * lists below. For example, chanceNum stays 0 unless its setter is called, whatever else the
	 * bean holds.
	 */
	private int chanceNum;
	private int contactNum;
	private int orderNum;
	private int visitNum;
	private int saleNum;
	private int storeNum;
	private int exhibitNum;
	private int completeNum;
	private int promotenum;
	private int custAuditNum;
	/**
	 * followUser and expandForms are null until set. Their getters return the stored list itself,
	 * so changes made through a returned list change this customer.
	 */
	private List<User> followUser;
	private List<DynimacFormBean> expandForms;
	/**
	 * visitrecord holds one Visitrecord by reference and is null until set.
	 */
	private Visitrecord visitrecord;

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getCompId() {
		return compId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public String getCustAddr() {
		return custAddr;
	}

	public void setCustAddr(String custAddr) {
		this.custAddr = custAddr;
	}

	public String getCustPhone() {
		return custPhone;
	}

	public void setCustPhone(String custPhone) {
		this.custPhone = custPhone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getCustType() {
		return custType;
	}

	public void setCustType(String custType) {
		this.custType = custType;
	}

	public String getCustTypeDisplay() {
		return custTypeDisplay;
	}

	public void setCustTypeDisplay(String custTypeDisplay) {
		this.custTypeDisplay = custTypeDisplay;
	}

	public String getCustValue() {
		return custValue;
	}

	public void setCustValue(String custValue) {
		this.custValue = custValue;
	}

	public String getCustValueDisplay() {
		return custValueDisplay;
	}

	public void setCustValueDisplay(String custValueDisplay) {
		this.custValueDisplay = custValueDisplay;
	}

	public String getCustValueStar() {
		return custValueStar;
	}

	public void setCustValueStar(String custValueStar) {
		this.custValueStar = custValueStar;
	}

	public String getCus_rank() {
		return cus_rank;
	}

	public void setCus_rank(String cus_rank) {
		this.cus_rank = cus_rank;
	}

	public String getCustState() {
		return custState;
	}

	public void setCustState(String custState) {
		this.custState = custState;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCustMemo() {
		return custMemo;
	}

	public void setCustMemo(String custMemo) {
		this.custMemo = custMemo;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getMinPhoto() {
		return minPhoto;
	}

	public void setMinPhoto(String minPhoto) {
		this.minPhoto = minPhoto;
	}

	public String getFavoriteFlag() {
		return favoriteFlag;
	}

	public void setFavoriteFlag(String favoriteFlag) {
		this.favoriteFlag = favoriteFlag;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getFollowTime() {
		return followTime;
	}

	public void setFollowTime(String followTime) {
		this.followTime = followTime;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	public String getVisitStateStr() {
		return visitStateStr;
	}

	public void setVisitStateStr(String visitStateStr) {
		this.visitStateStr = visitStateStr;
	}

	public String getVisitRecordId() {
		return visitRecordId;
	}

	public void setVisitRecordId(String visitRecordId) {
		this.visitRecordId = visitRecordId;
	}

	public String getVisitplanId() {
		return visitplanId;
	}

	public void setVisitplanId(String visitplanId) {
		this.visitplanId = visitplanId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getPromoting() {
		return promoting;
	}

	public void setPromoting(String promoting) {
		this.promoting = promoting;
	}

	public int getChanceNum() {
		return chanceNum;
	}

	public void setChanceNum(int chanceNum) {
		this.chanceNum = chanceNum;
	}

	public int getContactNum() {
		return contactNum;
	}

	public void setContactNum(int contactNum) {
		this.contactNum = contactNum;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getVisitNum() {
		return visitNum;
	}

	public void setVisitNum(int visitNum) {
		this.visitNum = visitNum;
	}

	public int getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(int saleNum) {
		this.saleNum = saleNum;
	}

	public int getStoreNum() {
		return storeNum;
	}

	public void setStoreNum(int storeNum) {
		this.storeNum = storeNum;
	}

	public int getExhibitNum() {
		return exhibitNum;
	}

	public void setExhibitNum(int exhibitNum) {
		this.exhibitNum = exhibitNum;
	}

	public int getCompleteNum() {
		return completeNum;
	}

	public void setCompleteNum(int completeNum) {
		this.completeNum = completeNum;
	}

	public int getPromotenum() {
		return promotenum;
	}

	public void setPromotenum(int promotenum) {
		this.promotenum = promotenum;
	}

	public int getCustAuditNum() {
		return custAuditNum;
	}

	public void setCustAuditNum(int custAuditNum) {
		this.custAuditNum = custAuditNum;
	}

	public List<User> getFollowUser() {
		return followUser;
	}

	public void setFollowUser(List<User> followUser) {
		this.followUser = followUser;
	}

	public List<DynimacFormBean> getExpandForms() {
		return expandForms;
	}

	public void setExpandForms(List<DynimacFormBean> expandForms) {
		this.expandForms = expandForms;
	}

	public Visitrecord getVisitrecord() {
		return visitrecord;
	}

	public void setVisitrecord(Visitrecord visitrecord) {
		this.visitrecord = visitrecord;
	}
}
