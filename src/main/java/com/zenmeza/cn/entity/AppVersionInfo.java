package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * fileSize is a long, so sizes above the int range still fit.
 */
public class AppVersionInfo implements Serializable {

	public String version; // 版本号
	public String channel; // 渠道
	public String fileName; // 文件名
	public String filePath; // 文件路径
	public long fileSize; // 文件大小
	public String content; // 更新内容
	public String pubTime; // 发布时间
	/**
	 * This flag is a String, not a boolean, so compare its value rather than testing it as a flag.
	 */
	public String isForceUpdate; // 是否强制升级
	public String state; // 状态

}
