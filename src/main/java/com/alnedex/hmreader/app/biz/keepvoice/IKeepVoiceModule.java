/*
 * Defines the voice module's entry points. It queries the user's voices as RxJava streams of
 * DTO-wrapped results, tracks a new-voice flag and a tab guide, starts training with outcomes
 * reported through a VoiceTrainListener, and builds listen URLs. It extends ModuleInitializer, and
 * NewVoiceTagChecker reads hasNewVoice through ModuleRegistry.
 */
package com.alnedex.hmreader.app.biz.keepvoice;

import android.app.Activity;
import android.content.Context;

import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleInitializer;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;

public interface IKeepVoiceModule extends ModuleInitializer {

    KeepVoiceApi getUserVoiceModel();

    /**
     * Read by NewVoiceTagChecker on every hasReminder and isNewVoice call.
     */
    boolean hasNewVoice();

    boolean isNeedShowTabGuide(Context context);

    void markTabGuideShown(Context context);

    void clearNewVoiceTag();

    Observable<DTO<List<HMUserVoice>>> queryVoices();

    Observable<DTO<HMUserVoice>> queryUserVoiceByTaskId(String taskId, String voiceId);

    void startTrain(HMThemeBaseActivity activity, VoiceTrainListener listener, HashMap<String, String> extraValues);

    /**
     * The page on which the voice is listened to, as it is shared: shareIndex and fromType go with
     * the voice's share parameters.
     */
    String getListenUrl(Context context, HMUserVoice voice, String shareIndex, String fromType);

    void debug(Activity activity);

    @Deprecated
    void stopTrain();

    @Deprecated
    boolean hasShared();
}
