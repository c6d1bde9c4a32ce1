/*
 * Holds one schedule entry with its type, its times, an optional link to a related record, its
 * reminder settings, its creator and its participants. All fields are read and written through
 * plain getters and setters with no checks. The relationType constants are the string codes for
 * that link, and relationId and relationName describe the linked record. Displayed pieces such as
 * scheduleTypeName, scheduleTypecolor, remindText and scheduleUserNameStr are stored apart from
 * the ids they describe, so the caller must keep them in step.
 */
package com.zenmeza.cn.entity;

import java.util.List;

import java.io.Serializable;

/**
 * A schedule entry (日程).
 */
public class Schedule implements Serializable {

	/** relationType of a schedule tied to a customer (客户). */
	public static final String relationType_1 = "1";
	/** ... to a contact (联系人). */
	public static final String relationType_2 = "2";
	/** ... to a business chance (商机). */
	public static final String relationType_3 = "3";

	private String scheduleId;
	/**
	 * The type id, name and colour are copied in separately, so changing scheduleTypeId alone
	 * leaves the old name and colour in place.
	 */
	private String scheduleTypeId;
	private String scheduleTypeName;
	private String scheduleTypecolor;
	private String content;
	/**
	 * contentAttach and voiceDuration accompany the text content; the duration is a string and
	 * must be parsed before any arithmetic.
	 */
	private String contentAttach;
	private String voiceDuration;
	private String startTime;
	private String endTime;
	private String timeKey;
	/**
	 * relationId, relationName and relationType go together: a relationType of "2" says relationId
	 * names a contact. Nothing here checks that the three agree, and all are null when the entry
	 * has no link.
	 */
	private String relationId;
	private String relationName;
	private String relationType;
	/**
	 * remindId, remindDayId and remindText are set independently; the text is not derived from
	 * either id.
	 */
	private String remindId;
	private String remindDayId;
	private String remindText;
	private String tipsId;
	/**
	 * A plain int that reads 0 when never set; nothing here limits which values it may take.
	 */
	private int state;
	private String createTime;
	private String createUserId;
	private String createUserName;
	/**
	 * This name string is stored apart from joinUserList, so adding to or removing from the list
	 * does not change it.
	 */
	private String scheduleUserNameStr;
	/**
	 * Held by reference and null until set; changes made through the getter's result show in this
	 * entry.
	 */
	private List<User> joinUserList;

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getScheduleTypeId() {
		return scheduleTypeId;
	}

	public void setScheduleTypeId(String scheduleTypeId) {
		this.scheduleTypeId = scheduleTypeId;
	}

	public String getScheduleTypeName() {
		return scheduleTypeName;
	}

	public void setScheduleTypeName(String scheduleTypeName) {
		this.scheduleTypeName = scheduleTypeName;
	}

	public String getScheduleTypecolor() {
		return scheduleTypecolor;
	}

	public void setScheduleTypecolor(String scheduleTypecolor) {
		this.scheduleTypecolor = scheduleTypecolor;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentAttach() {
		return contentAttach;
	}

	public void setContentAttach(String contentAttach) {
		this.contentAttach = contentAttach;
	}

	public String getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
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

	public String getTimeKey() {
		return timeKey;
	}

	public void setTimeKey(String timeKey) {
		this.timeKey = timeKey;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getRelationName() {
		return relationName;
	}

	public void setRelationName(String relationName) {
		this.relationName = relationName;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public String getRemindId() {
		return remindId;
	}

	public void setRemindId(String remindId) {
		this.remindId = remindId;
	}

	public String getRemindDayId() {
		return remindDayId;
	}

	public void setRemindDayId(String remindDayId) {
		this.remindDayId = remindDayId;
	}

	public String getRemindText() {
		return remindText;
	}

	public void setRemindText(String remindText) {
		this.remindText = remindText;
	}

	public String getTipsId() {
		return tipsId;
	}

	public void setTipsId(String tipsId) {
		this.tipsId = tipsId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getScheduleUserNameStr() {
		return scheduleUserNameStr;
	}

	public void setScheduleUserNameStr(String scheduleUserNameStr) {
		this.scheduleUserNameStr = scheduleUserNameStr;
	}

	public List<User> getJoinUserList() {
		return joinUserList;
	}

	public void setJoinUserList(List<User> joinUserList) {
		this.joinUserList = joinUserList;
	}
}
