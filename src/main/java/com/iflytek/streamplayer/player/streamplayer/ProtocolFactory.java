/*
 * Picks a data source from a URL's scheme. parseProtocolByUrl reads the scheme with Uri.parse and
 * treats a missing or blank one as "file". getProtocol walks the table in order and asks the first
 * matching item's generator for a new source. A null URL or a scheme missing from the table gives
 * null. getInstance builds the one shared factory on its first call.
 */
package com.iflytek.streamplayer.player.streamplayer;

import android.net.Uri;

import com.iflytek.streamplayer.utility.StringUtil;

public class ProtocolFactory
{
	/**
	 * 协议节点
	 */
	private static class ProtocolItem
	{
		/**
		 * 协议兼容名称
		 */
		public String[] mName = null;

		/**
		 * 协议构造器
		 */
		public BaseProtocolGenerator mGenerator = null;

		/**
		 * 协议节点
		 * 
		 * @param protocolName
		 *            协议兼容名称
		 * @param protocolGenerator
		 *            协议构造器
		 */
		public ProtocolItem(String[] protocolName, BaseProtocolGenerator protocolGenerator)
		{
			this.mName = protocolName;
			this.mGenerator = protocolGenerator;
		}

		/**
		 * 检测是否兼容
		 * 
		 * @param protocolName
		 *            协议兼容名称
		 * @return boolean 兼容返回true，不兼容返回false
		 */
		public boolean isCompatible(String protocolName)
		{
			// A null scheme or a null name list never matches.
			if (protocolName == null || mName == null)
			{
				return false;
			}
			for (int i = 0; i < mName.length; ++i)
			{
				// Case is ignored, so "HTTPS" matches "https".
				if (mName[i].equalsIgnoreCase(protocolName))
				{
					return true;
				}
			}
			return false;
		}

		/**
		 * 获取数据源构造器
		 * 
		 * @return 数据源构造器
		 */
		public BaseProtocolGenerator getGenerator()
		{
			return this.mGenerator;
		}
	}

	/**
	 * 支持的协议映射表
	 */
	private ProtocolItem[] mProtocolArray = new ProtocolItem[] {
			new ProtocolItem(new String[] { "http", "https" }, new HttpDataSourceGenerator()),
			new ProtocolItem(new String[] { "file" }, new LocalFileDataSourceGenerator()) };

	/**
	 * 单例对象
	 */
	private static ProtocolFactory mInstance = null;

	/**
	 * 获取单例对象
	 * 
	 * @return 单例对象
	 */
	public static ProtocolFactory getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ProtocolFactory();
		}

		return mInstance;
	}

	/**
	 * 私有构造
	 */
	private ProtocolFactory()
	{

	}

	/**
	 * 获取协议数据源
	 * 
	 * @param url
	 *            数据源URL或文件路径
	 * @return 协议数据源，返回null则表示不支持该类型
	 */
	public BaseDataSource getProtocol(String url)
	{
		BaseDataSource result = null;
		String protocolCmd = parseProtocolByUrl(url);
		if (protocolCmd != null)
		{
			// A scheme not in the table, such as "ftp", leaves result null.
			for (int i = 0, length = mProtocolArray.length; i < length; ++i)
			{
				ProtocolItem item = mProtocolArray[i];
				if (item.isCompatible(protocolCmd))
				{
					// The first compatible entry in table order wins, and each call gets a fresh
					// source.
					result = item.getGenerator().newDataSource();
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 取得协议，无协议头时视为本地文件
	 * 
	 * @param url
	 * @return 协议名，url为null时返回null
	 */
	private String parseProtocolByUrl(String url)
	{
		if (url == null)
		{
			return null;
		}

		String protocolCmd = Uri.parse(url).getScheme();
		if (StringUtil.isEmptyOrWhiteBlack(protocolCmd))
		{
			protocolCmd = "file";
		}

		return protocolCmd;
	}
}
