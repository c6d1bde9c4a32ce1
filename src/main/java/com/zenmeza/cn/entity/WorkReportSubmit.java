/*
 * Serializable contact-style record for a user tied to report submission, made only of public
 * String fields.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class WorkReportSubmit implements Serializable{

	public String userId ;
	public String userName;
	public String minPhoto;
	public String departId;
	public String departName;
	public String pinyin;
	public String post;
	public String phone;
	public String userState;
}
