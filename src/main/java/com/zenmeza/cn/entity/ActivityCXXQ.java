/*
 * Carries one execution photo as plain strings, pairing a thumbnail url (mining) with the
 * full-size one (maximg) under the same imgId.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * One photo of a promotion's execution (促销执行详情): its id, image urls and when it was taken.
 */
public class ActivityCXXQ implements Serializable {
	private String imgId;
	private String promoteId;
	private String mining; // 缩略图
	private String maximg; // 原图
	/**
	 * type and createDate are stored exactly as set; nothing here checks or parses them.
	 */
	private String type;
	private String createDate;

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public void setPromoteId(String promoteId) {
		this.promoteId = promoteId;
	}

	public void setMining(String mining) {
		this.mining = mining;
	}

	public String getMaximg() {
		return maximg;
	}

	public void setMaximg(String maximg) {
		this.maximg = maximg;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
