/*
 * Declares the public voice training entry points: plug in the recording ability and the picture
 * chooser, query training authority, progress and task states, then start training inside a given
 * WebView and stop it. Every method returns void, so query results come back through
 * IActionResultListener and training events through ITrainListener.
 */
package com.iflytek.voiceplatform.interfaces;

import android.webkit.WebView;

import com.iflytek.voiceplatform.entities.TrainAuthority;
import com.iflytek.voiceplatform.entities.TrainMode;
import com.iflytek.voiceplatform.entities.TrainProcessType;
import com.iflytek.voiceplatform.entities.UserVoice;
import com.iflytek.voiceplatform.train.IVoicePictureListener;
import com.iflytek.voiceplatform.train.IVoiceTrainAbility;
import com.iflytek.ys.core.resultlistener.IActionResultListener;

import java.util.List;

public interface IVoiceTrainer {
    void setVoiceTrainAbility(IVoiceTrainAbility ability);


    void setVoicePicture(IVoicePictureListener callback);

    void queryTrainAuth(String userId, String token, IActionResultListener<TrainAuthority> listener);

    void queryTrainProcess(String appAccount, TrainMode trainMode, TrainProcessType type, IActionResultListener<Integer> listener);

    void queryTrainStates(String userId, String token, List<String> taskIds, IActionResultListener<List<UserVoice>> listener);

    void startTrain(WebView wv, String userId, String token, TrainMode trainMode, ITrainListener callback);

    void stopTrain();
}
