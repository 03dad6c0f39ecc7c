/*
 * Keep-voice module entry point. After init, it hands out the voice repository and keeps two flags
 * in KeepVoicePreference: whether a new trained voice exists, and whether the tab guide has been
 * shown. It queries voices through the repository or the keep-voice API, and opens the training
 * and debug screens. startTrain wraps the caller's listener so that a created training task also
 * sets the new-voice flag. init must run before getUserVoiceModel or queryVoices, because both use
 * the repository that init creates.
 */
package com.alnedex.hmreader.app.biz.keepvoice.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorShare;
import com.alnedex.hmreader.app.biz.keepvoice.IKeepVoiceModule;
import com.alnedex.hmreader.app.biz.keepvoice.KeepVoiceApi;
import com.alnedex.hmreader.app.biz.keepvoice.KeepVoicePreference;
import com.alnedex.hmreader.app.biz.keepvoice.VoiceTrainListener;
import com.alnedex.hmreader.app.biz.keepvoice.debug.ui.DebugActivity;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.repository.VoiceRepositoryImpl;
import com.alnedex.hmreader.app.biz.keepvoice.ui.TrainVoiceActivity;
import com.alnedex.hmreader.app.rx.ResultDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 留声机模块，由ModuleRegistry按类名加载
 */
public class KeepVoiceModuleImpl implements IKeepVoiceModule {

    private static final String KEY_NEW_VOICE = "has.new.voice";
    /**
     * The guide is stored as shown once this key is true, so the guide is needed while the key is
     * absent or false.
     */
    private static final String KEY_TAB_GUIDE = "is.show.tab.guide";

    private KeepVoiceApi voiceModel;

    @Override
    public void init(Application application) {
        voiceModel = new VoiceRepositoryImpl();
    }

    @Override
    public KeepVoiceApi getUserVoiceModel() {
        return voiceModel;
    }

    /**
     * 训练出新的声音后置为true，查看后由clearNewVoiceTag清除
     */
    @Override
    public boolean hasNewVoice() {
        return KeepVoicePreference.getInstance().getBoolean(KEY_NEW_VOICE, false);
    }

    @Override
    public boolean isNeedShowTabGuide(Context context) {
        return !KeepVoicePreference.getInstance().getBoolean(KEY_TAB_GUIDE, false);
    }

    @Override
    public void markTabGuideShown(Context context) {
        KeepVoicePreference.getInstance().putBooleanAsync(KEY_TAB_GUIDE, true);
    }

    @Override
    public void clearNewVoiceTag() {
        KeepVoicePreference.getInstance().putBooleanAsync(KEY_NEW_VOICE, false);
    }

    @Override
    public Observable<DTO<List<HMUserVoice>>> queryVoices() {
        // Uses the current user's id from the user module. The false argument goes to the
        // repository's state query as is.
        return voiceModel.queryVoicesByState(ModuleRegistry.getUserModule().getUserId(), false);
    }

    /**
     * 查询用户在某次训练任务中得到的声音
     */
    @Override
    public Observable<DTO<HMUserVoice>> queryUserVoiceByTaskId(String userId, String taskId) {
        return com.alnedex.hmreader.app.biz.keepvoice.api.KeepVoiceApi.listUserVoices(userId, taskId)
                .flatMap(new Function<ResultDto<List<HMUserVoice>>, ObservableSource<DTO<HMUserVoice>>>() {
                    @Override
                    public ObservableSource<DTO<HMUserVoice>> apply(ResultDto<List<HMUserVoice>> result) throws Exception {
                        // The new DTO starts from what copyExtInfo takes from the list result.
                        // Only a successful result gets data or a new error below.
                        DTO<HMUserVoice> dto = result.copyExtInfo();
                        if (result.success()) {
                            if (result.data != null && !result.data.isEmpty()) {
                                // Only the first voice is used. For example, a list of two voices
                                // yields the first one.
                                dto.data = result.data.get(0);
                            } else {
                                // A successful call that returns a null or empty list becomes
                                // business error -8000 with error type 3.
                                dto.setErrorType(3).setBusiError("-8000", "没有找到训练任务的声音");
                            }
                        }
                        return Observable.just(dto);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void startTrain(HMThemeBaseActivity activity, final VoiceTrainListener listener, HashMap<String, String> extraValues) {
        TrainVoiceActivity.start(activity, new VoiceTrainListener() {
            @Override
            public void onTaskCreated(com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask voiceTrainTask) {
                // The new-voice flag is written before the task is passed on. The other three
                // callbacks only forward to the caller's listener.
                KeepVoicePreference.getInstance().putBooleanAsync(KEY_NEW_VOICE, true);
                listener.onTaskCreated(voiceTrainTask);
            }

            @Override
            public void onError(String errCode, String errMsg) {
                listener.onError(errCode, errMsg);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        }, extraValues);
    }

    @Override
    public String getListenUrl(Context context, HMUserVoice voice, String shareIndex, String fromType) {
        Map<String, String> map = new HashMap<>();
        // The share index and source type go to the share call as extra parameters.
        map.put("shareIndex", shareIndex);
        map.put("fromType", fromType);
        // Blocks the calling thread until the share observable emits. It then takes the URL from
        // that first result's data.
        return AnchorShare.shareUserVoice(voice, map, voice.audioUrl, null).blockingFirst().data.getUrl();
    }

    @Override
    public void debug(Activity activity) {
        DebugActivity.start(activity);
    }

    @Override
    public void stopTrain() {
        TrainVoiceActivity.stopTrain();
    }

    @Override
    public boolean hasShared() {
        // Always reports that nothing has been shared.
        return false;
    }
}
