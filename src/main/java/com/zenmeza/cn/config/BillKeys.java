/*
 * Holds key strings for bill state, payment method and proceeds records.
 */
package com.zenmeza.cn.config;

/**
 * 账单相关的key值在这里统一管理
 *
 */
public class BillKeys {

	public static String BILL_STATE_KEY = "billState";
	public static String PAY_METHOD_KEY = "payMethod";
	public static String PROCEEDS_RECORD_TYPE_KEY = "proceedsRecordType";
	public static String PROCEEDS_BATCH_KEY = "proceedsBatch";
	/**
	 * Holds the same string as PROCEEDS_BATCH_KEY, so both address one entry.
	 */
	public static String PROCEEDS_BATCH_KEY_2= "proceedsBatch";

}
