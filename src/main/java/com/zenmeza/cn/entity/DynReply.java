/*
 * Holds one reply to a dynamic: text or voice content, who replied and when, attached images and
 * @-mentions, plus the parent dynamic's content, creator name and thumbnail. Every method is a
 * plain getter or setter with no checks.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

public class DynReply  implements Serializable{
	private static final long serialVersionUID = 1L;
	private String dynContent;//动态内容
	private String dynCreateUserName;//动态创建人名称
	/**
	 * replyId is a long while dynId and userId are Strings, so comparing ids across these types
	 * needs conversion; an unset replyId is 0.
	 */
	private long replyId;
	private String replyTxt;
	private String replyUser;
	private String replyUserName;
	private String minPhoto;
	private String replyTime;
	private String replythumb;//动态缩略图

	private String userId;
	/**
	 * Nothing ties the voice fields to replyChannel; setting the channel does not clear replyTxt
	 * or the voice fields.
	 */
	private String replyChannel;// 0:文字1:语音
	private String replyVoicePath;
	/**
	 * Size and duration are text, so parse them before doing arithmetic.
	 */
	private String replyVoiceSize; // 语音大小 单位Kb
	private String replyVoiceDuration; // 语音时长 单位（s）

	/**
	 * imgList is declared below its accessors; the getter returns the stored reference, which is
	 * null until set.
	 */
	public List<DynImg> getImgList() {
		return imgList;
	}
	public void setImgList(List<DynImg> imgList) {
		this.imgList = imgList;
	}

	private String dynId;
	private List<DynImg> imgList;
	/**
	 * Null until set. Java serialization of a reply also writes these lists, so their elements
	 * must be serializable when present.
	 */
	private List<DynamicAt> atDynamics;

	public long getReplyId() {
		return replyId;
	}
	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}
	public String getReplyTxt() {
		return replyTxt;
	}
	public void setReplyTxt(String replyTxt) {
		this.replyTxt = replyTxt;
	}
	public String getReplyUser() {
		return replyUser;
	}
	public void setReplyUser(String replyUser) {
		this.replyUser = replyUser;
	}
	public String getReplyUserName() {
		return replyUserName;
	}
	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}
	public String getMinPhoto() {
		return minPhoto;
	}
	public void setMinPhoto(String minPhoto) {
		this.minPhoto = minPhoto;
	}
	public String getReplyTime() {
		return replyTime;
	}
	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getReplyChannel() {
		return replyChannel;
	}
	public void setReplyChannel(String replyChannel) {
		this.replyChannel = replyChannel;
	}
	public String getReplyVoicePath() {
		return replyVoicePath;
	}
	public void setReplyVoicePath(String replyVoicePath) {
		this.replyVoicePath = replyVoicePath;
	}
	public String getReplyVoiceSize() {
		return replyVoiceSize;
	}
	public void setReplyVoiceSize(String replyVoiceSize) {
		this.replyVoiceSize = replyVoiceSize;
	}
	public String getReplyVoiceDuration() {
		return replyVoiceDuration;
	}
	public void setReplyVoiceDuration(String replyVoiceDuration) {
		this.replyVoiceDuration = replyVoiceDuration;
	}
	public String getDynId() {
		return dynId;
	}
	public void setDynId(String dynId) {
		this.dynId = dynId;
	}

	public List<DynamicAt> getAtDynamics() {
		return atDynamics;
	}

	public void setAtDynamics(List<DynamicAt> atDynamics) {
		this.atDynamics = atDynamics;
	}

	public String getDynContent() {
		return dynContent;
	}

	public void setDynContent(String dynContent) {
		this.dynContent = dynContent;
	}

	public String getDynCreateUserName() {
		return dynCreateUserName;
	}

	public void setDynCreateUserName(String dynCreateUserName) {
		this.dynCreateUserName = dynCreateUserName;
	}

	/**
	 * Spelled replythumb, unlike dynthumb in Dynamic, so name-based mapping must use this exact
	 * key.
	 */
	public String getReplythumb() {
		return replythumb;
	}

	public void setReplythumb(String replythumb) {
		this.replythumb = replythumb;
	}
}
