package com.iflytek.voiceplatform.train;

interface JsActionHandler {
    /**
     * Trailing comments list the JSON keys each method reads.
     */
    void getInitParam(String jsonParams); // id

    void startRecord(String jsonParams); // id

    void stopRecord(String jsonParams); // id

    void playAudio(String jsonParams); // id, filePath

    void stopPlay(String jsonParams); //  id

    void uploadFile(String jsonParams); // id, token, filePath, compressCode

    void trainFinish(String jsonParams); // id, taskIds

    void trainError(String jsonParams); // id, errorCode, errorDesc

    /**
     * Takes no keys; the payload is ignored.
     */
    void pageFinish(String jsonParams);

    void startNoiseDetection(String jsonParams); //id, time

    void setVoicePicture(String jsonParams); //id
}
