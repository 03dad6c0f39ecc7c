package com.iflytek.ys.core.request.entities;

/**
 * 数据接口 json格式定义请求中通用的节点名称
 */
public interface JsonBaseNodeName extends BaseNodeName {
	/** 应用子标识 */
	public static final String aid = "aid";
	/** 搜索渠道/sid */
	public static final String sid = "sid";
	/** 语种/语言 */
	public static final String lg = "lg";
	/** 描述 */
	public static final String desc = "desc";
	/** 版本号 */
	public static final String version = "version";

	/** 呼叫名称 */
	public static final String caller = "caller";
	/** appsign */
	public static final String appsign = "appsign";
	/** 序列号 */
	public static final String sno = "sno";

	/**用户ID节点*/
	public static final String userid = "userid";

}
