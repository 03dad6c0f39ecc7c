/*
 * Declares the recording, playback, upload and noise-detection operations that JsAbility forwards
 * page requests to.
 */
package com.iflytek.voiceplatform.train;

interface RecordPlayAbility {
    void setNotifier(JsNotifier notifier);

    void startRecord(String id);

    void stopRecord(String id);

    void playAudio(String id, String filePath);

    void stopPlay(String id);

    void uploadFile(String id, String uploadPath, String filePath, String compressCode);

    void startNoiseDetection(String id, int timeSecond);

    void stopAll();

    /**
     * JsAbility treats this as the directory that played and uploaded files must lie in, and
     * deletes it when training finishes.
     */
    String getFilePath();
}
