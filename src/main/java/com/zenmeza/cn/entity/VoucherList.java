/*
 * Describes one voucher image of a visit summary: its own id, the owning summary's id, a user id,
 * the image path and a creation time. All values are strings with plain accessors.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 拜访总结的一张凭证图片.
 */
public class VoucherList implements Serializable {

	private String voucherId;
	/**
	 * Back-reference to Visitsummary.summaryId; it links the image to its summary even when the
	 * image is read apart from the summary's list.
	 */
	private String summaryId;
	private String userId;
	private String path;
	private String createTime;

	public String getVoucherId() {
		return voucherId;
	}
	public void setVoucherId(String voucherId) {
		this.voucherId = voucherId;
	}
	public String getSummaryId() {
		return summaryId;
	}
	public void setSummaryId(String summaryId) {
		this.summaryId = summaryId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
