/*
 * Package-private interface of node-name constants that request formats share. The public JSON, PB
 * and XML node-name interfaces extend it to add their own names, and OSSPXMLBaseResult reads
 * status through the XML one.
 */
package com.iflytek.ys.core.request.entities;

/**
 * 接口定义请求中通用的节点名称
 */
interface BaseNodeName {
	/**请求节点*/
	public static final String request = "request";
	/**基本节点*/
	public static final String base = "base";
	/**应用标识*/
	public static final String ap = "ap";
	/**ua*/
	public static final String ua = "ua";
	public static final String df = "df";
	/** 用户id */
	public static final String uid = "uid";
	/** imei */
	public static final String imei = "imei";
	/** imsi */
	public static final String imsi = "imsi";

	/** 参数节点 */
	public static final String param = "param";
	/** 请求的CMD */
	public static final String cmd = "cmd";
	/** osid */
	public static final String osid = "osid";
	/**状态*/
	public static final String status = "status";
}
