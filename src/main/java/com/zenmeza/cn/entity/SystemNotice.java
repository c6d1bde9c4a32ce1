/*
 * Holds one system notice as read-only values: the class has no setters or constructor, so its
 * fields can only be filled by reflection-based reading such as the JSON parsing its comment
 * mentions.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 系统通知 (a system notice pushed to the user), read from the server's JSON.
 */
public class SystemNotice implements Serializable {

	/**
	 * Fixed version tag for Java serialization; changing it makes notices serialized under the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String pushMsgId;
	private String title;
	private String titleImg;
	private String description;
	private String content;
	private String source;
	private String createTime;

	public String getPushMsgId() {
		return pushMsgId;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public String getSource() {
		return source;
	}

	public String getCreateTime() {
		return createTime;
	}
}

