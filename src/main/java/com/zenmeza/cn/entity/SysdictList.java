/*
 * Dictionary entry with an icon and a span count, filled through a constructor; most fields have
 * only getters, and only mbaseid and isDefault have setters.
 */
package com.zenmeza.cn.entity;

public class SysdictList {


	 /**
	  * Icon and span are package-private ints with no setters, assigned in both constructors.
	  */
	 int mIcon;
	 int mSpans;
	 private String mcompId;
	 private String mdictId;
	 private String mdictName;
	 private String mkey;
	 private String mcode;
	 private String morderBy;
	 private String mstate;
	 private String mmemo;
	
	 private String mbaseid;
	 private String mtext;
	
	 
 	 private int isDefault;
	 String mTitle;
	 String mDescription;
	/**
	 * Full constructor: it also records isdefault, which the shorter constructor leaves at 0.
	 */
	public SysdictList(int icon, int spans, String dictName, String text,String code,String dictId,String key,
			String baseid,int isdefault) {
		mIcon = icon;
		mSpans = spans;
		 mcode=code;
		 mdictId=dictId;
		 mdictName = dictName;
		 mkey=key;
		 mbaseid=baseid;
		 mtext=text;
		 isDefault=isdefault;
	}

	/**
	 * Same as the full constructor, but isDefault stays 0 until setIsDefault is called.
	 */
	public SysdictList(int icon, int spans, String dictName, String text,String code,String dictId,String key,
			String baseid) {
		mIcon = icon;
		mSpans = spans;
		 mcode=code;
		 mdictId=dictId;
		 mdictName = dictName;
		 mkey=key;
		 mbaseid=baseid;
		 mtext=text;
	}

	public int getSpans() {
		return mSpans;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getIcon() {
		return mIcon;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getCode() {
		return mcode;
	}

	public String getCompId() {
		return mcompId;
	}

	public String getDictId() {
		return mdictId;
	}

	public String getDictName() {
		return mdictName;
	}

	public String getKey() {
		return mkey;
	}

	public String getMemo() {
		return mmemo;
	}

	public String getOrderBy() {
		return morderBy;
	}

	public String getState() {
		return mstate;
	}

	public String getText() {
		return mtext;
	}

	public String getMbaseid() {
		return mbaseid;
	}

	public void setMbaseid(String mbaseid) {
		this.mbaseid = mbaseid;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}



}
