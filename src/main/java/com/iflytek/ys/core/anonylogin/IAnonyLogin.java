package com.iflytek.ys.core.anonylogin;

import com.iflytek.ys.core.resultlistener.IResultListener;
import com.iflytek.ys.core.util.xml.XmlElement;

/**
 * @desc 联合登陆接口
 */
public interface IAnonyLogin {

	/**
	 * 发起查询
	 * 
	 * @param url
	 *            请求url
	 * @param request
	 *            请求xml
	 * @param listener
	 *            一次性监听
	 * @return 请求id
	 */
	long request(String url, XmlElement request,
			IResultListener<AnonyLoginInfo> listener);

	/**
	 * 注册监听回调
	 */
	void registerListener(IResultListener<AnonyLoginInfo> listener);

	/**
	 * 取消监听回调
	 */
	void unregisterListener(IResultListener<AnonyLoginInfo> listener);



}
