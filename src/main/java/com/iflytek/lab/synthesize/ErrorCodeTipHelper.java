/*
 * Turns error-code strings into short user-facing Chinese tips for news-list requests and speech
 * playback, and decides whether a module may be reloaded. A static map built once at class load
 * gives exact-code matches. Both lookups fall back to numeric range checks when the map has no
 * tip, or an empty tip, for the code. Only the news-list lookup then falls back further, to a
 * generic request-failure tip.
 */
package com.iflytek.lab.synthesize;

import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ValueUtils;

import java.util.HashMap;

public class ErrorCodeTipHelper {
	private static final String TIP_NETWORK_EXCEPTION = "网络异常，请检查您的网络设置";
	public static final String TIP_ILLEGAL_PARAM = "参数错误";
	public static final String TIP_GET_DATA_FAIL = "获取数据失败，请稍后重试";
	public static final String TIP_GET_DATA_FAIL_NO_ACTION = "获取数据失败";
	public static final String TIP_MODULE_UPGRADING="数据升级中，敬请期待";
	private static final String TIP_PLAY_TTS_FUNC_ERROR = "播报功能出错，请稍后再试";
	private static final String TIP_PLAY_TTS_CONTENT_ERROR = "该内容播报出错";
	public static final String TIP_PLAY_TTS_NOT_SUPPORT_NEWS = "不支持此类内容播报";
	private static final String TIP_PLAY_TTS_END = "播报结束";
	public static final String TIP_COMMON_REQUEST_ERROR = "数据请求失败";
	public static final String TIP_NO_NETWORK = "网络未连接";
	public static final String TIP_NO_UPDATE = "已为您更新到最新内容";
	public static final String TIP_NO_UPDATE_PULL_UP = "暂无更新，休息一会儿再来";
	/**
	 * Keyed by the exact code string. An empty-string value counts as no tip, because both lookups
	 * test the result with isEmpty and fall through. Keys written as ranges only match a caller
	 * passing that same text; numeric codes inside those ranges are caught by the parse checks in
	 * the methods.
	 */
	private static HashMap<String, String> errorTipList = new HashMap<String, String>();

	static {
		errorTipList.put("400-500", TIP_NETWORK_EXCEPTION);
		errorTipList.put("801701", TIP_NETWORK_EXCEPTION);
		errorTipList.put("801702", TIP_NETWORK_EXCEPTION);
		errorTipList.put("801703", TIP_NETWORK_EXCEPTION);
		errorTipList.put("801705", TIP_NETWORK_EXCEPTION);
		errorTipList.put("801706", TIP_NETWORK_EXCEPTION);

		errorTipList.put("100001", "");// 请求参数错误
		errorTipList.put("100002", "");// 当前请求正在进行，无法重复请求
		
		errorTipList.put("200001", "");// cmd参数错误
		errorTipList.put("200002", TIP_GET_DATA_FAIL);// 没有获取到新闻数据
		errorTipList.put("200003", "");// 获取不到对应的支持广告的数据
		errorTipList.put("200004", "");// 接口返回数据格式非法
		errorTipList.put("200005", "");// 没有获取到广告数据
		
		errorTipList.put("300001", "");// no permission
		
		errorTipList.put("999999", TIP_NETWORK_EXCEPTION);// 请求失败,未知错误

		errorTipList.put("10100——11099", "");// 播报时本地tts合成错误
		errorTipList.put("10117", TIP_PLAY_TTS_NOT_SUPPORT_NEWS);
		errorTipList.put("20001——22005", "");// 播报时在线tts合成错误

		errorTipList.put("800001", TIP_NO_NETWORK);// 网络错误
		errorTipList.put("800002", "");// 拉取不到新闻详情

		errorTipList.put("900001", TIP_PLAY_TTS_CONTENT_ERROR);// ID错误
		errorTipList.put("900002", TIP_PLAY_TTS_FUNC_ERROR);// 没有获取到新闻详情，自动跳过
		errorTipList.put("900003", TIP_PLAY_TTS_NOT_SUPPORT_NEWS);// 新闻没有可播报的句子，自动跳过
		errorTipList.put("900004", TIP_PLAY_TTS_FUNC_ERROR);
		errorTipList.put("900005", TIP_PLAY_TTS_END);
		errorTipList.put("900006", TIP_PLAY_TTS_FUNC_ERROR);// 重复调用了约定以外的接口
		errorTipList.put("300001", "");// 没有权限
		errorTipList.put("300002", "");// 获取推荐频道没有本地缓存
		errorTipList.put("300003", "");// 没有获取到OPcode
		errorTipList.put("300004", TIP_GET_DATA_FAIL);// 没有获取到请求的uid
		errorTipList.put("300005", "");// 广告实现类没有bind数字
	}

	/**
	 * 错误码转为中文错误提示
	 */
	public static String getNewsListRequestErrorCode(String errorCode) {
		// Starts as null, so the codes "900007" and "100003" return null rather than a tip. For
		// other codes the order is: map hit, then 400 to 500 gives the network tip, then anything
		// left gets TIP_COMMON_REQUEST_ERROR. For example, "404" is not a key, parses to 404 and
		// gets the network tip, while "200001" maps to "" and ends on the generic tip.
		String tip = null;
		if (StringUtils.isEmpty(errorCode)) {
			tip = TIP_COMMON_REQUEST_ERROR;
		} else if ("900007".equals(errorCode) || "100003".equals(errorCode)) {
		} else {
			tip = errorTipList.get(errorCode);
			if (StringUtils.isEmpty(tip)) {
				int codeValue = ValueUtils.parseInt(errorCode, -1);
				if ((400 <= codeValue) && (codeValue <= 500)) {
					tip = TIP_NETWORK_EXCEPTION;
				}
			}
			if (StringUtils.isEmpty(tip)) {
				tip = TIP_COMMON_REQUEST_ERROR;
			}
		}
		return tip;
	}

	public static String getTTSErrorCode(String errorCode) {
		String tip = "";
		if (StringUtils.isEmpty(errorCode)) {
			tip = "";
		} else {
			// There is no generic fallback here. An unknown code outside both ranges returns null,
			// and a code mapped to "" outside them returns "". For example, "10200" misses the map
			// but falls in 10100–11099 and gets the content-error tip, whereas "10117" hits the
			// map first.
			tip = errorTipList.get(errorCode);
			if (StringUtils.isEmpty(tip)) {
				int codeValue = ValueUtils.parseInt(errorCode, -1);
				if ((10100 <= codeValue) && (codeValue <= 11099)) {
					tip = TIP_PLAY_TTS_CONTENT_ERROR;
				}
				if ((20001 <= codeValue) && (codeValue <= 22005)) {
					tip = TIP_PLAY_TTS_CONTENT_ERROR;
				}
			}
		}
		return tip;
	}
	
	
	/**
	 * 根据错误码判断是否可以重新初始化模块
	 */
	public static boolean canReload(String errorCode) {
		// 模块正在升级时不可重新加载
		if (RaErrorCode.ERROR_MODULE_UPGRADING.equals(errorCode)) {
			// Only the module-upgrading code "999998" blocks a reload; null or any other code
			// allows it.
			return false;
		}
		return true;
	}


}
