/*
 * Public fields with no accessors. The fixed serialVersionUID keeps serialized copies loadable
 * after compatible field changes.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 公告类型: key is sent back on publishing, text is shown.
 */
public class AfficheType implements Serializable {

	private static final long serialVersionUID = 1L;

	public String key;
	public String text;
}

