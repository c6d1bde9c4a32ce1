/*
 * Holds one secret order as strings: its text, creator, time window, optional file and voice
 * attachments, the current user's join, sign and skim states, and the invited users. Every field
 * is set and read without checks. The state codes are "0"/"1" strings, so a field left unset reads
 * null rather than "0".
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 组织密令 (a secret order); joinState, signState, skimState and needSign hold "0"/"1" codes.
 */
public class SecretOrder implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable while the field set stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private String soId;
	private String title;
	private String text;
	private String createUserId;
	private String createUserName;
	private String createUserPic;
	private String createTime;
	/**
	 * endDate and the startTime/endTime pair are separate strings, and nothing here keeps them
	 * consistent or in order.
	 */
	private String endDate;
	private String startTime;
	private String endTime;
	private String qcode;
	/**
	 * needSign and signState work together: signing matters only when needSign is "1", yet
	 * signState can be set whatever needSign holds.
	 */
	private String needSign;
	private String joinState;
	private String signState;
	private String skimState;
	/**
	 * A string count stored apart from userList, so adding users to the list does not change it;
	 * any comparison with the list size needs parsing.
	 */
	private String userCount;
	/**
	 * Held by reference and null until set through setUserList.
	 */
	private List<SecretorderUser> userList;
	/**
	 * The file name, path and size describe one attachment and are set one by one; fileSize is
	 * text and must be parsed before arithmetic.
	 */
	private String fileName;
	private String filePath;
	private String fileSize;
	/**
	 * The voice path, duration and size describe one voice attachment and are set independently.
	 */
	private String voicePath;
	private String voiceDuration;
	private String voiceSize;

	public String getSoId() {
		return soId;
	}

	public void setSoId(String soId) {
		this.soId = soId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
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

	public String getCreateUserPic() {
		return createUserPic;
	}

	public void setCreateUserPic(String createUserPic) {
		this.createUserPic = createUserPic;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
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

	public String getQcode() {
		return qcode;
	}

	public void setQcode(String qcode) {
		this.qcode = qcode;
	}

	public String getNeedSign() {
		return needSign;
	}

	public void setNeedSign(String needSign) {
		this.needSign = needSign;
	}

	public String getJoinState() {
		return joinState;
	}

	public void setJoinState(String joinState) {
		this.joinState = joinState;
	}

	public String getSignState() {
		return signState;
	}

	public void setSignState(String signState) {
		this.signState = signState;
	}

	public String getSkimState() {
		return skimState;
	}

	public void setSkimState(String skimState) {
		this.skimState = skimState;
	}

	public String getUserCount() {
		return userCount;
	}

	public void setUserCount(String userCount) {
		this.userCount = userCount;
	}

	public void setUserList(List<SecretorderUser> userList) {
		this.userList = userList;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public String getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public void setVoiceSize(String voiceSize) {
		this.voiceSize = voiceSize;
	}
}

