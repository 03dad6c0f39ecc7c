/*
 * Holds the process-wide polyphony replacement table. The constructor loads Word entries saved in
 * preferences, replacePolyphony runs fastReplace over the table, and save swaps in new words and
 * persists them as JSON. mLock guards the map and mMaxKeySize together, so a replacement never
 * sees a half-rebuilt table.
 */
package com.iflytek.lab.synthesize.polyphony;

import com.iflytek.lab.util.ArrayUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.ys.core.util.json.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 多音字管理<br/>
 */
public class PolyphonyManager {
    private static final String TAG = "PolyphonyManager";
    /**
     * volatile lets the double-checked getInstance publish a fully constructed instance.
     */
    private static volatile PolyphonyManager sInstance;
    /**
     * Longest param length, passed to fastReplace so it need not scan the keys on every call.
     */
    private int mMaxKeySize;
    private Map<FastReplaceUtils.CharKey, char[]> mReplacementMap;
    /**
     * Zero-length array used only as the monitor shared by load and replacePolyphony.
     */
    private final byte[] mLock;

    private PolyphonyManager() {
        mReplacementMap = new HashMap<>();
        mLock = new byte[0];
        List<Word> words = JsonUtils.parseArrayOpt(PreferenceUtils.getInstance().getString(KEY_POLYPHONY_DATA, "[]"),
            Word.class);
        load(words);
    }

    public static PolyphonyManager getInstance() {
        if (sInstance == null) {
            synchronized (PolyphonyManager.class) {
                if (sInstance == null) {
                    sInstance = new PolyphonyManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 替换字符串里面的多音字
     *
     * @param str 原始字符串
     * @param replaceInfos 替换信息
     * @return 添加标记后的字符串
     */
    public String replacePolyphony(String str, List<FastReplaceUtils.ReplaceInfo> replaceInfos) {
        synchronized (mLock) {
            Logging.d(TAG, "replacePolyphony() sourceStr = " + str);
            str = FastReplaceUtils.fastReplace(str, mReplacementMap, mMaxKeySize, replaceInfos);
            Logging.d(TAG, "replacePolyphony() replacedStr = " + str);
            return str;
        }
    }

    /**
     * 保存关键词<br/>
     *
     * @param words 关键词列表
     */
    public void save(List<Word> words) {
        Logging.d(TAG, "save()");
        try {
            // load runs before serialization, so if toJsonString throws, the new words are already
            // in use in memory but are not saved.
            load(words);

            String wordStr = JsonUtils.toJsonString(words);
            PreferenceUtils.getInstance().putString(KEY_POLYPHONY_DATA, wordStr);
        } catch (JSONException e) {
            Logging.d(TAG, "save()", e);
        }
    }

    /**
     * 加载关键词
     *
     * @param words 关键词队列
     */
    private void load(List<Word> words) {
        synchronized (mLock) {
            // The map is cleared and refilled in place while the lock is held. When params repeat,
            // the last word's value is kept, because map.put overwrites.
            mReplacementMap.clear();
            Map<String, String> map = new HashMap<>();
            int maxKeySize = 0;
            if (!ArrayUtils.isEmpty(words)) {
                for (Word word : words) {
                    String param = word.getParam();
                    map.put(param, word.getValue());
                    maxKeySize = param.length() > maxKeySize ? param.length() : maxKeySize;
                }
            }
            mMaxKeySize = maxKeySize;
            Map<FastReplaceUtils.CharKey, char[]> replacementMap = FastReplaceUtils.prepareReplacementMap(map);
            if (replacementMap != null) {
                mReplacementMap.putAll(replacementMap);
            }
        }
    }

    /**
     * 多音字关键词的存储 key
     */
    private static final String KEY_POLYPHONY_DATA = "key_polyphony_data";

}
