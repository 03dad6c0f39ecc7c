/*
 * Stores and reads small per-user settings through the PreferenceUtils singleton, each under a
 * fixed string key, with per-book and per-voice keys made by appending the book id or the voice
 * batchId. setBookListen writes the listen mode as 0 or 1. getBookListenMode reads it back and
 * reconciles it with whether the book actually has text, audio and lyrics. The web search rule
 * config is stored together with the URL it came from, so isWebSearchRuleUrl can tell whether a
 * URL was the last one saved. The voice-result methods keep two boolean flags per batchId that
 * together decide whether the completion screen should still appear.
 */
package com.alnedex.hmreader.app.biz.config;

import android.text.TextUtils;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.List;

/**
 * 系统偏好设置工具
 */
public class PreferenceConfig {

    //=============取得书籍听、读模式=================
    public static void setBookListen(IBook book, boolean isListen) {
        String key = "book.listen." + book.getBookId();
        int value = isListen ? 1 : 0;
        PreferenceUtils.getInstance().putIntAsync(key, value);
    }

    public static int getBookListenState(IBook book) {
        String key = "book.listen." + book.getBookId();
        // The -1 default marks a book with no saved choice, which getBookListenMode treats as no
        // preference; setBookListen itself only ever writes 0 or 1.
        int value = PreferenceUtils.getInstance().getInt(key, -1);
        return value;
    }

    /**
     * 取得书籍实际的朗读模式：0朗读，1听书，-1既无文本也无音频
     *
     * @param book
     * @return
     */
    public static int getBookListenMode(IBook book) {
        //真实的朗读模式
        int realMode;
        //获取用户保存过的朗读模式，0朗读 1听书，-1未保存
        int saveMode = getBookListenState(book);
        // Only a concrete Book exposes hasText, hasAudio and hasLyric; any other IBook skips the
        // content checks and gets the saved value alone.
        Book bookBean = null;
        if (book instanceof Book) {
            bookBean = (Book) book;
        }

        // Example: an unsaved book with text and audio but no lyric resolves to 0, and the same
        // book with lyrics resolves to 1. A book saved as 1 that has only text resolves to 0,
        // because content availability overrides the saved choice whenever just one of text or
        // audio exists.
        if (bookBean != null) {
            //用户没有对该书保存过朗读模式
            if (saveMode == -1) {
                //同时有文本和音频
                if (bookBean.hasText() && bookBean.hasAudio()) {
                    //同时有音频和歌词
                    if (bookBean.hasLyric()) {
                        //切到听书模式
                        realMode = 1;
                    } else {
                        //切到朗读模式
                        realMode = 0;
                    }
                } else {
                    //只有文本时切到朗读；没有文本时，有音频切到听书，否则为-1
                    realMode = bookBean.hasText() ? 0 : !bookBean.hasAudio() ? -1 : 1;
                }
            } else {
                //同时有文本和音频
                if (bookBean.hasText() && bookBean.hasAudio()) {
                    //沿用用户保存的模式
                    realMode = saveMode == -1 ? 1 : saveMode;
                } else if (!bookBean.hasText()) {
                    //如果没有文本，有音频就切换到听书
                    realMode = bookBean.hasAudio() ? 1 : -1;
                } else {
                    //只有文本，切到朗读
                    realMode = 0;
                }
            }
        } else {
            // Without content flags the saved value is passed through unchanged, so the result is
            // -1 for a book with no saved choice.
            realMode = saveMode;
        }

        return realMode;
    }
    //===========================================

    //=============取得音频缓存进度==================
    public static float getBookAudioPercent(IBook book) {
        String key = "book.audio.percent." + book.getBookId();
        // The -1 default lets callers tell a missing value from a real 0 percent.
        return PreferenceUtils.getInstance().getFloat(key, -1.f);
    }
    //=======================================

    public static void setLastClipboardWord(String word) {
        PreferenceUtils.getInstance().putStringAsync("last.clipboard.word", word);
    }

    public static String getLastClipboardWord() {
        return PreferenceUtils.getInstance().getString("last.clipboard.word", null);
    }

    public static String getDefaultSearchEngine() {
        return PreferenceUtils.getInstance().getString("default.search.engine", null);
    }

    public static void setDefaultSearchEngine(String className) {
        // Written with the synchronous putString, while the other setters here use the Async
        // variants.
        PreferenceUtils.getInstance().putString("default.search.engine", className);
    }

    public static String getWebSearchRuleConfig() {
        return PreferenceUtils.getInstance().getString("web.search.rule.config", null);
    }

    public static final boolean isWebSearchRuleUrl(String url) {
        // A null URL never matches. Otherwise the URL must equal the one saved alongside the last
        // accepted config.
        if (url == null) {
            return false;
        }

        String lastUrl = PreferenceUtils.getInstance().getString("web.search.rule.config.url");
        return TextUtils.equals(url, lastUrl);
    }

    public static void setWebSearchRuleConfig(String url, String config) {
        // A blank config is ignored and the previous URL and config pair stays in place. When the
        // config is accepted, both keys are written so the URL and the config remain paired.
        if (!StringUtils.isBlank(config)) {
            PreferenceUtils.getInstance().putStringAsync("web.search.rule.config.url", url);
            PreferenceUtils.getInstance().putStringAsync("web.search.rule.config", config);
        }
    }

    //===========留声相关结果的展示 start =====================================================================


    /**
     * 是否显示留声完成结果界面
     */
    public static final boolean isCompleteUserVoiceShown(HMUserVoice userVoice) {
        String key = "key.show_complete_user_voice." + userVoice.batchId;
        // True only while the shown flag is still at its true default and the result has not been
        // listened to. Example: after markCompleteUserVoiceListened alone, this already returns
        // false.
        return PreferenceUtils.getInstance().getBoolean(key, true)
                && !isCompleteUserVoiceListened(userVoice);

    }

    /**
     * 标记留声成功结果界面被显示过了
     *
     * @param userVoice
     */
    public static final void markCompleteUserVoiceShown(HMUserVoice userVoice) {
        String key = "key.show_complete_user_voice." + userVoice.batchId;
        PreferenceUtils.getInstance().putBooleanAsync(key, false);
    }

    public static final void markSuccessfulUserVoices(final List<HMUserVoice> userVoices) {
        // An empty list schedules no work.
        if (ListUtils.isEmpty(userVoices)) {
            return;
        }
        // The flags are written on CommonExecutor rather than the calling thread, and the list is
        // iterated there, so the caller should not change it after this call.
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (HMUserVoice userVoice : userVoices) {
                    // Only successful voices have the shown flag cleared; the others keep the
                    // default, so their completion screen can still appear.
                    if (userVoice.isSuccess()) {
                        markCompleteUserVoiceShown(userVoice);
                    }
                }
            }
        });
    }

    /**
     * 该留声的结果是否已被播出过
     *
     * @param userVoice
     * @return
     */
    public static final boolean isCompleteUserVoiceListened(HMUserVoice userVoice) {
        String key = "key.show_complete_user_voice.listen." + userVoice.batchId;
        return PreferenceUtils.getInstance().getBoolean(key, false);
    }

    /**
     * 该留声结果被播出过了
     *
     * @param userVoice
     */
    public static final void markCompleteUserVoiceListened(HMUserVoice userVoice) {
        String key = "key.show_complete_user_voice.listen." + userVoice.batchId;
        PreferenceUtils.getInstance().putBooleanAsync(key, true);
    }

    public static final boolean hasCompleteUserVoiceKey(HMUserVoice userVoice) {
        String key = "key.show_complete_user_voice." + userVoice.batchId;
        String key2 = "key.show_complete_user_voice.listen." + userVoice.batchId;
        // True once either flag has been written for this batchId, which separates a voice handled
        // before from one whose flags are still only defaults.
        return PreferenceUtils.getInstance().existsKey(key) || PreferenceUtils.getInstance().existsKey(key2);
    }//===========留声相关结果的展示 end =====================================================================
}
