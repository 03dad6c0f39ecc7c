/*
 * Callbacks passed to IKeepVoiceModule.startTrain that report a training run's created task, its
 * error, its finish or its cancellation.
 */
package com.alnedex.hmreader.app.biz.keepvoice;

import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;

public interface VoiceTrainListener {

    void onTaskCreated(VoiceTrainTask voiceTrainTask);

    void onError(String errCode, String errMsg);

    void onFinish();

    void onCancel();

}
