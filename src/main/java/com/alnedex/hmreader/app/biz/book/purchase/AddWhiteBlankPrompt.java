/*
 * Shows a KeepAliveDialog pointing to a whitelist guide page whose URL comes from remote config.
 * It shows at most once per session and once per calendar day, and only while the player is
 * playing. fetchConfigUrl loads the cached URL from preferences, then requests a fresh one and
 * caches any non-blank reply. On each onResumeTimeout the checks run in order: URL present, then
 * eligibility from pickDisplayDate, then playback. Only after all pass is the date stored and the
 * dialog shown. The dialog's callback sets a lasting flag that stops all later prompts.
 */
package com.alnedex.hmreader.app.biz.book.purchase;


import io.reactivex.schedulers.Schedulers;
import android.text.TextUtils;

import com.iflytek.lab.framework.BaseActivity;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.KeepAliveDialog;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.update.repository.remote.AppApi;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.lifecycle.ResumeTimeoutCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 添加白名单的引导设置
 *
 */

public class AddWhiteBlankPrompt extends ResumeTimeoutCallback {

    /**
     * Static, so every instance shares it. fetchConfigUrl writes it and each timeout reads it; it
     * stays null until the first fetch.
     */
    private static String whiteBlankUrl;
    /**
     * Per instance. It is set when the dialog shows or the lasting flag is found, and cleared by
     * onIdleReset.
     */
    private boolean shownThisSession = false;

    public static void fetchConfigUrl() {
        Logging.d("AddWhiteBlankCallback", "正在请求白名单引导URL的配置");
        // The cached value is loaded synchronously before the network call, so a prompt can still
        // use the last saved URL if the request fails.
        whiteBlankUrl = PreferenceUtils.getInstance().getString("add.white.blank.url", null);
        // Results are observed on the main thread, so the field and the preference write are
        // updated there.
        AppApi.queryGuidePageUrl(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<String>>() {
                           @Override
                           public void accept(ResultDto<String> stringResultDto) throws Exception {
                               onConfigLoaded(stringResultDto);
                           }

                           public void onConfigLoaded(ResultDto<String> result) throws Exception {
                               // A blank reply leaves the earlier cached URL in place.
                               if (StringUtils.isNotBlank(result.data)) {
                                   whiteBlankUrl = result.data;
                                   if (StringUtils.isNotBlank(whiteBlankUrl)) {
                                       PreferenceUtils.getInstance().putStringAsync("add.white.blank.url", whiteBlankUrl);
                                   }
                                   Logging.d("AddWhiteBlankCallback", "请求到了白名单引导URL：" + result.data);
                               } else {
                                   Logging.e("AddWhiteBlankCallback", "没有请求到白名单引导URL的配置");
                               }
                           }
                       }
                        , new Consumer<Throwable>() {
                              @Override
                              public void accept(Throwable throwable) throws Exception {
                                  onConfigError(throwable);
                              }

                              public void onConfigError(Throwable e) throws Exception {
                                  Logging.e("AddWhiteBlankCallback", "请求到白名单引导URL的配置异常：" + e);
                              }
                          }
                );
    }

    @Override
    protected void onResumeTimeout(BaseActivity activity) {
        // Copying into a local keeps the blank check and the dialog on the same value even if a
        // fetch writes the field in between.
        String url = whiteBlankUrl;
        if (StringUtils.isBlank(url)) {
            Logging.d("AddWhiteBlankCallback", "教程url为空");
            return;
        }

        // The returned date serves two roles: null means skip, and a non-null value is the string
        // to record as the last show.
        String showTimeStr = pickDisplayDate();
        if (StringUtils.isBlank(showTimeStr))
            return;

        if (!isPlaying()) {
            Logging.d("AddWhiteBlankCallback", "没有在播放");
            return;
        }

        // Recording happens before the dialog appears, so the day counts as used even if the user
        // dismisses it without acting. For example, once today's yyyy/MM/dd string is stored, a
        // later timeout the same day finds lastShown equal and skips; the next day the strings
        // differ and the prompt may show again.
        markShown(showTimeStr);
        new KeepAliveDialog(activity, url, new Runnable() {
            @Override
            public void run() {
                // This writes the lasting flag that pickDisplayDate checks first, blocking every
                // later prompt once the dialog runs the callback.
                AnchorPreferences.getInstance().putBooleanAsync("set.white.blank.status", true);
            }
        }).show();
    }

    @Override
    protected void onIdleReset() {
        super.onIdleReset();
        // Clearing after super lets a new session prompt again, still subject to the daily limit.
        shownThisSession = false;
    }

    private void markShown(String dateStr) {
        shownThisSession = true;
        AnchorPreferences.getInstance().putStringAsync("last.show.white.blank.time", dateStr);
    }

    private boolean isPlaying() {
        PlayerService player = HMApp.getPlayer();
        // A missing player counts as not playing.
        return player != null && player.isInPlayingState();
    }

    private String pickDisplayDate() {
        if (shownThisSession) {
            Logging.d("AddWhiteBlankCallback", "本次使用过程中，已经弹出过/用户已经设置过");
            return null;
        }

        boolean showedBefore = AnchorPreferences.getInstance().getBoolean("set.white.blank.status", false);
        if (showedBefore) {
            // Caching the result in the session flag lets later timeouts return early without
            // reading preferences.
            shownThisSession = true;
            Logging.d("AddWhiteBlankCallback", "用户已经设置过");
            return null;
        }

        // Days are compared as formatted strings, so two timestamps on the same calendar day
        // produce equal values.
        String today = DateTimeUtil.getCurrentTimeStr("yyyy/MM/dd");
        if (StringUtils.isBlank(today)) {
            Logging.e("AddWhiteBlankCallback", "格式化时间出错");
            return null;
        }

        String lastShown = AnchorPreferences.getInstance().getString("last.show.white.blank.time", null);

        if (TextUtils.equals(lastShown, today)) {
            Logging.d("AddWhiteBlankCallback", "今天已经显示过");
            return null;
        }

        return today;
    }
}
