/*
 * Persists keep-voice data as JSON strings in KeepVoicePreference under two keys, "user.voices"
 * and "keep.voice.audio.text", with Gson doing the conversion. The user-voice methods wrap their
 * work in Observables that run on the io scheduler when subscribed and deliver one DTO on the
 * Android main thread. The AudioText methods run synchronously on the caller's thread.
 * readAudioTextsFromPrefs and readAudioTextsFromRes share parseAudioTexts, which yields null
 * rather than throwing.
 */
package com.alnedex.hmreader.app.biz.keepvoice.store;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.framework.BaseApplication;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.keepvoice.KeepVoicePreference;
import com.alnedex.hmreader.app.biz.keepvoice.domain.AudioText;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.List;

public class KeepVoiceStore {

    public static Observable<DTO<List<HMUserVoice>>> fetchUserVoices() {
        return Observable.create(new ObservableOnSubscribe<DTO<List<HMUserVoice>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<HMUserVoice>>> subscriber) throws Exception {
                DTO<List<HMUserVoice>> dto = new DTO<>();

                String json = KeepVoicePreference.getInstance().getString("user.voices", "");
                // A blank stored value still emits a DTO rather than an error signal: its data is
                // null and the error fields are set, so subscribers must check errorType.
                if (StringUtils.isNotBlank(json)) {
                    Type type = new TypeToken<List<HMUserVoice>>() {}.getType();
                    dto.data = new Gson().fromJson(json, type);
                } else {
                    dto.errorType = 3;
                    dto.returnCode = "-8000";
                    dto.message = "本地没有缓存数据";
                }
                dto.tag = "2";

                RxUtils.onNextAndComplete(subscriber, dto);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<DTO<Boolean>> saveUserVoices(final String json) {
        return Observable.create(new ObservableOnSubscribe<DTO<Boolean>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<Boolean>> subscriber) throws Exception {

                DTO<Boolean> dto = new DTO<>();
                boolean success = true;
                if (StringUtils.isNotBlank(json)) {
                    // data becomes true once the write is handed to putStringAsync; it does not
                    // reflect whether the write later succeeds.
                    KeepVoicePreference.getInstance().putStringAsync("user.voices", json);
                } else {
                    // Blank json emits data false with errorType 5 instead of erroring the stream.
                    dto.errorType = 5;
                    dto.message = "保存的数据为空";
                    success = false;
                }
                dto.data = success;

                RxUtils.onNextAndComplete(subscriber, dto);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 将AudioText列表保存成本地缓存数据。
     */
    public static final void saveAudioTexts(List<AudioText> audioTexts) {
        if (!ListUtils.isEmpty(audioTexts)) {
            // Errors from serializing or storing are caught and dropped, so the caller gets no
            // signal either way.
            try {
                String json = new Gson().toJson(audioTexts);
                KeepVoicePreference.getInstance().putStringAsync("keep.voice.audio.text", json);
            } catch (Throwable e) {
            }
        }
    }

    public static final List<AudioText> readAudioTextsFromPrefs() {
        String json = KeepVoicePreference.getInstance().getString("keep.voice.audio.text", "");
        return parseAudioTexts(json);
    }

    /**
     * Parses the same way as the preference read, but the JSON comes from an app resource read
     * through FileUtils.
     */
    public static final List<AudioText> readAudioTextsFromRes() {
        String json = FileUtils.readResSilent(BaseApplication.getApplication(), 0);
        return parseAudioTexts(json);
    }

    /**
     * Returns null for blank input or for any exception from Gson, such as malformed JSON, so
     * callers must handle null.
     */
    private static final List<AudioText> parseAudioTexts(String json) {

        List<AudioText> audioTexts = null;
        try {
            if (StringUtils.isNotBlank(json)) {
                Type type = new TypeToken<List<AudioText>>() {}.getType();
                audioTexts = new Gson().fromJson(json, type);
            }
        } catch (Throwable e) {
        }
        return audioTexts;
    }
}
