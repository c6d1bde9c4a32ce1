/*
 * Serializable visit list row; custId and userId are ints here, unlike the String ids in Visit.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class VisitRecordList  implements Serializable{

	 public String userName;
	 public String minphoto;
	 public String signout;
	 public String outlocation;
	 public int custId;
	 public int userId;
}
