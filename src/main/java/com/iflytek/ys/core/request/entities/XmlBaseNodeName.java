package com.iflytek.ys.core.request.entities;

/**
 * 数据接口 xml格式定义请求中通用的节点名称
 */
public interface XmlBaseNodeName extends BaseNodeName {
	/** 应用子标识 */
	public static final String aid = "aid";
	/** 搜索渠道/sid */
	public static final String sid = "sid";

	/** uuid */
	public static final String uuid = "uuid";
	/** 呼叫名称 */
	public static final String caller = "caller";

	/** 版本号 */
	public static final String version = "version";

	/** Mac地址 */
	public static final String mac = "mac";
	/** 描述信息 */
	public static final String desc_info = "descinfo";
	/** CPU */
	public static final String cpu = "cpu";
	/** 基站地址 */
	public static final String cellid = "cellid";
	/** Android id */
	public static final String androidid = "androidid";
}
