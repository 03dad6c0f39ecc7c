/*
 * Receives the training page's outcome: the finished tasks, an error code with a description, or
 * the page closing.
 */
package com.iflytek.voiceplatform.interfaces;

import com.iflytek.voiceplatform.entities.TrainTask;

import java.util.List;

/**
 * 训练页面的结果回调。
 */
public interface ITrainListener {
    void onTrainFinish(List<TrainTask> trainTasks);

    void onTrainError(String errorCode, String errorDesc);

    void onPageFinish();
}
