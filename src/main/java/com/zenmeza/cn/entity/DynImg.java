/*
 * Describes one image attached to a dynamic or a reply through plain accessors: its id, its
 * original and thumbnail paths, and the dynId or replyId it belongs to.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class DynImg  implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imgId;
	private String imgPath;//原图
	private String imgThumb;//缩略图
	private String dynId;//所属动态
	/**
	 * replyId and dynId are both Strings, with no check that only one of them is set.
	 */
	private String replyId;

	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getImgThumb() {
		return imgThumb;
	}
	public void setImgThumb(String imgThumb) {
		this.imgThumb = imgThumb;
	}
	public String getDynId() {
		return dynId;
	}
	public void setDynId(String dynId) {
		this.dynId = dynId;
	}
	public String getReplyId() {
		return replyId;
	}
	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}
}
