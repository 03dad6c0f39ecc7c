package com.iflytek.streamplayer.utility;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 客户端日志工具类
 */
@SuppressLint("SdCardPath")
public class IFlytekLog
{

	private static boolean	mLogEnabled	= true;

	private static File	mLogFile	= null;

	private static final boolean switchLogFileExist()
	{
		// Always true, so every log call prints whether or not closeLog() was called.
		return true;
	}

	/**
	 * 关闭日志打印
	 * 
	 */
	public static final void closeLog()
	{
		mLogEnabled = false;
	}

	/**
	 * 打开日志打印
	 * 
	 */
	public static final void openLog()
	{
		mLogEnabled = true;
	}

	/**
	 * 打印Error日志
	 * 
	 * @param tag
	 *            日志TAG
	 * @param msg
	 *            日志信息
	 */
	public static final void e(String tag, String msg)
	{
		if (mLogEnabled || switchLogFileExist())
		{
			Log.e(tag, msg);
		}
	}

	/**
	 * 打印Info日志
	 * 
	 * @param tag
	 *            日志TAG
	 * @param msg
	 *            日志信息
	 */
	public static final void i(String tag, String msg)
	{
		if (mLogEnabled || switchLogFileExist())
		{
			Log.i(tag, msg);
		}
	}

	/**
	 * 打印Verbose日志
	 * 
	 * @param tag
	 *            日志TAG
	 * @param msg
	 *            日志信息
	 */
	public static final void v(String tag, String msg)
	{
		if (mLogEnabled || switchLogFileExist())
		{
			Log.v(tag, msg);
		}
	}

	/**
	 * 打印Debug日志
	 * 
	 * @param tag
	 *            日志TAG
	 * @param msg
	 *            日志信息
	 */
	public static final void d(String tag, String msg)
	{
		if (mLogEnabled || switchLogFileExist())
		{
			Log.d(tag, msg);
		}
	}

	/**
	 * 打印Warning日志
	 * 
	 * @param tag
	 *            日志TAG
	 * @param msg
	 *            日志信息
	 */
	public static final void w(String tag, String msg)
	{
		if (mLogEnabled || switchLogFileExist())
		{
			Log.w(tag, msg);
		}
	}

	/**
	 * 取得系统当前时间戳
	 * 
	 * @return 格式化后的当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static final String getDate()
	{
		Calendar calendar = Calendar.getInstance();
		// A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(calendar.getTime());
	}
}
