/*
 * Maps a byte offset reported during speech playback to the character range of the text read since
 * the last call. setSpeechText resets the cursor. Each calculatePos call then walks characters on
 * from the previous stop, adding per-character byte lengths in the given charset until the offset
 * is reached, and returns the text between the previous and current stop. Offsets must not
 * decrease, since a smaller one returns null. Ranges made only of punctuation are swallowed, and
 * all state is guarded by mLock.
 */
package com.iflytek.ys.common.speech.utils;

import android.text.TextUtils;

import com.iflytek.ys.common.speech.entities.RecognizePosition;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 该工具类用来计算一段文本中指定片段出现的位置及文字内容
 */
public class TextPositionHelper {
	private static final String TAG = "TextPositionHelper";
	private static final String PUNCTUATION_PATTERN = "[\\p{P}+~$`^=|<>～｀＄＾＋＝｜＜＞￥×]*";
	private static final String PUNCTUATION_REPLACE = "@@iflytek@@";
	private static final int INIT_POS = 0;

	private String mSpeechText;
	/**
	 * Last content returned, handed back as mPrevContent in the next result.
	 */
	private String mCacheContent;
	/**
	 * Char index and running byte count where the previous search stopped.
	 */
	private int mSearchBeginPosition = INIT_POS;
	private int mSearchBeginBytePos = INIT_POS;
	private int mCalculateCount = 0;

	private int mOffsetPos = 0;

	private Object mLock = new Object();

	public void setSpeechText(String speechText) {
		synchronized (mLock) {
			mSpeechText = speechText;

			mSearchBeginPosition = INIT_POS;
			mSearchBeginBytePos = INIT_POS;

			mCacheContent = null;

			mCalculateCount = 0;

			mOffsetPos = 0;
		}
	}

	public RecognizePosition calculatePos(int searchPosBytes, String charset) {
		Logging.d(TAG, "calculatePos bytePos = " + searchPosBytes + " charset= " + charset);

		synchronized (mLock) {
			if (mSpeechText == null || mSearchBeginBytePos > searchPosBytes) {
				// 分析内容为null或者当前的数值比上次的数据小，返回null
				return null;
			}

			char textChar;
			RecognizePosition position = new RecognizePosition();
			if (!TextUtils.isEmpty(mCacheContent)) {
				position.mPrevContent = mCacheContent; // 将缓存的上一次的结果赋回给结果实例
			}

			int addBytePos = mSearchBeginBytePos; // 初始化的字节数
			// After the first call the range starts one past the previous stop, since that char
			// was already returned: for "ab" in UTF-8, offset 1 stops at index 0 ("a"), then
			// offset 2 begins at 1, sums 2 and stops at 1 ("b").
			int beginPos = (mCalculateCount == 0) ? mSearchBeginPosition : (mSearchBeginPosition + 1); // 开始的位置,第一次要特殊处理
			position.lastTextPos = beginPos; // 上次的位置
			// If the bytes never reach the offset, the stored stop stays as it was; after the
			// first call that gives an empty range.
			for (int i = beginPos; i < mSpeechText.length(); i++) { // 遍历整个字符串
				textChar = mSpeechText.charAt(i); // 根据下标获取字符
				int oneByte = StringUtils.getByteLengthOpt(textChar, charset); // 获取此字符的字节数
				addBytePos += oneByte; // 添加到整个字节数中
				Logging.d(TAG, " i = " + i + " addBytePos = " + addBytePos + " textChar = " + textChar);
				if (addBytePos >= searchPosBytes) { // 当前偏移数是否大于给定的偏移数
					// 设置相关的偏移信息
					mSearchBeginPosition = i;
					mSearchBeginBytePos = addBytePos;
					break;
				}
			}

			// 设置本次的偏移位置
			position.currTextPos = mSearchBeginPosition;
			// 根据偏移数来计算出本次的内容
			position.mCurrentContent = mSpeechText.substring(position.lastTextPos, position.currTextPos + 1);

			mCalculateCount++; // 次数增加

			// Only a range starting at char 0 is checked for a pause marker; its char length is
			// then subtracted from every later position.
			if (position.lastTextPos == 0) {
				// 表示第一次（逻辑自认为是第一次）
				// 首先，检测当前取出的文本段中是否有等待时间，如果有，那么，记录此等待时间所占用的字符数，并且在后续中
				// 减去此段，直到首次出现等待结束为止
				String containWaitContent = getContainWaitContent(position.mCurrentContent);
				if (!TextUtils.isEmpty(containWaitContent)) {
					// Example: "[p3000]" is 7 chars, so positions shift by 7 whatever the
					// charset.
					mOffsetPos = containWaitContent.length();
				}
			}

			// Positions of 0 are left unchanged, so with "[p3000]" in the first range a later stop
			// at char 9 is reported as 2 while a first-range start of 0 stays 0.
			if (mOffsetPos > 0) {
				// 应该处理等待时间索要的问题了
				if (position.lastTextPos > 0) {
					position.lastTextPos -= mOffsetPos;
				}

				if (position.currTextPos > 0) {
					position.currTextPos -= mOffsetPos;
				}
			}

			// UI不展示没有文字的内容
			position.mCurrentContent = filterShowContent(position.mCurrentContent);

			Logging.d(TAG, "position = " + position.toString());

			// The cache keeps the previous content, so the next result's mPrevContent skips over
			// the punctuation-only range.
			if (position.mCurrentContent.equals(PUNCTUATION_REPLACE)) {
				// 如果当前的内容只有标点符号，返回null,这样避免出现空白字段
				mCacheContent = position.mPrevContent;
				return null;
			}

			mCacheContent = position.mCurrentContent;

			return position;
		}
	}

	public String getSpeechText() {
		return mSpeechText;
	}

	/**
	 * 过滤显示的内容
	 */
	private String filterShowContent(String content) {
		// Null or empty input yields "", and input that is blank after trimming matches the
		// starred pattern and becomes PUNCTUATION_REPLACE.
		String result = "";

		if (TextUtils.isEmpty(content)) {
			return result;
		}

		result = content;

		try {
			Pattern pattern = Pattern.compile(PUNCTUATION_PATTERN);
			if (isTextPattern(pattern, content.trim())) {
				// 标点符号
				result = PUNCTUATION_REPLACE;
				return result;
			}

			// Pause markers are stripped from displayed text but not counted here; the offset
			// shift happens in calculatePos.
			if (result.contains("[p3000]")) {
				// 等待符[p3000]
				result = result.replace("[p3000]", "");
			}

			if (result.contains("<break time=\"3000ms\"/>")) {
				// 等待符<break time="3000ms"/>
				result = result.replace("<break time=\"3000ms\"/>", "");
			}
		} catch (Exception ex) {
			Logging.e(TAG, "", ex);
		}

		return result;
	}

	/**
	 * 是否包含等待符信息。“[p3000]、”<break time="3000ms"/> “
	 */
	private String getContainWaitContent(String content) {
		String result = null;

		if (!TextUtils.isEmpty(content)) {
			if (content.contains("[p3000]")) {
				result = "[p3000]";
			} else if (content.contains("<break time=\"3000ms\"/>")) {
				result = "<break time=\"3000ms\"/>";
			}
		}

		return result;
	}

	/**
	 * 判断字符串是否与正则一致
	 */
	private boolean isTextPattern(Pattern pattern, String text) {
		// matches() needs the whole string to fit the pattern, not just a part of it.
		Matcher matcher = pattern.matcher(text);
		return matcher.matches();
	}
}
