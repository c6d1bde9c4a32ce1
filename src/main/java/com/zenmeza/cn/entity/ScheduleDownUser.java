/*
 * Serializable user row with name, department, id, photo and an int count.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class ScheduleDownUser implements Serializable{
	
	public String userName;
	public String departName;
	public String userId;
	public String minphoto;
	public int num;
}
