/*
 * Holds one visit summary as mutable bean fields: the summary text, the ids that tie it to a visit
 * record, a customer and a creating user, an optional follow-up reminder, an optional voice note,
 * and its voucher images as VoucherList items. Every value is a string except tempSave and the
 * voucher list. Nothing is validated or derived here.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 拜访总结: the summary written at the end of a customer visit.
 */
public class Visitsummary implements Serializable {

	private String summaryId;
	/**
	 * Ties this summary to a visit record by id only; together with custId it places the summary
	 * without holding either object.
	 */
	private String visitrecordId;
	private String custId;
	private String createUser;
	private String createTime;
	private String summaryContent;
	private String dynthumb;
	private String followTime;
	private String remindId;
	private String remindTxt;
	/**
	 * The voice note is described by three separate strings; size and duration are text and must
	 * be parsed before any arithmetic.
	 */
	private String voicePath;
	private String voiceSize;
	private String voiceDuration;
	/**
	 * An Integer, not an int, so it can be null when never set; unboxing getTempSave() into an int
	 * would then throw NullPointerException.
	 */
	private Integer tempSave;
	/**
	 * Each VoucherList carries its own summaryId; nothing here checks that it matches this
	 * summary's summaryId.
	 */
	private List<VoucherList> voucherList;

	public String getSummaryId() {
		return summaryId;
	}
	public void setSummaryId(String summaryId) {
		this.summaryId = summaryId;
	}
	public String getVisitrecordId() {
		return visitrecordId;
	}
	public void setVisitrecordId(String visitrecordId) {
		this.visitrecordId = visitrecordId;
	}
	public String getCustId() {
		return custId;
	}
	public void setCustId(String custId) {
		this.custId = custId;
	}
	public String getCreateUser() {
		return createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getSummaryContent() {
		return summaryContent;
	}
	public void setSummaryContent(String summaryContent) {
		this.summaryContent = summaryContent;
	}
	public String getDynthumb() {
		return dynthumb;
	}
	public void setDynthumb(String dynthumb) {
		this.dynthumb = dynthumb;
	}
	public String getFollowTime() {
		return followTime;
	}
	public void setFollowTime(String followTime) {
		this.followTime = followTime;
	}
	public String getRemindId() {
		return remindId;
	}
	public void setRemindId(String remindId) {
		this.remindId = remindId;
	}
	public String getRemindTxt() {
		return remindTxt;
	}
	public void setRemindTxt(String remindTxt) {
		this.remindTxt = remindTxt;
	}
	public String getVoicePath() {
		return voicePath;
	}
	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}
	public String getVoiceSize() {
		return voiceSize;
	}
	public void setVoiceSize(String voiceSize) {
		this.voiceSize = voiceSize;
	}
	public String getVoiceDuration() {
		return voiceDuration;
	}
	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}
	public Integer getTempSave() {
		return tempSave;
	}
	public void setTempSave(Integer tempSave) {
		this.tempSave = tempSave;
	}
	public List<VoucherList> getVoucherList() {
		return voucherList;
	}
	public void setVoucherList(List<VoucherList> voucherList) {
		this.voucherList = voucherList;
	}
}
