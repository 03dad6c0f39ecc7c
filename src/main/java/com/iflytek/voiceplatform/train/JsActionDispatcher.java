/*
 * Routes component actions by name to a JsActionHandler for the browser component layer. execute
 * compares the action against ten fixed names and passes the raw message string to the matching
 * handler method. It then reports either OK/handled or Error/action not match. init and destroy do
 * nothing, so the dispatcher holds no state beyond the handler given at construction.
 */
package com.iflytek.voiceplatform.train;

import android.content.Context;

import com.iflytek.voiceplatform.base.browser.WebViewComponentManager;
import com.iflytek.voiceplatform.base.browser.component.ChargeSupport;
import com.iflytek.voiceplatform.base.browser.component.ComponentResult;

class JsActionDispatcher implements ChargeSupport {


    /**
     * Set once in the constructor; each matched action calls into it.
     */
    private JsActionHandler actionHandler;

    @Override
    public void init(Context context, WebViewComponentManager manager) {
        // do nothing
    }

    @Override
    public void destroy() {
        // do nothing
    }

    /**
     * The handler methods return nothing, so the result only says whether the name matched, not
     * whether the request succeeded. For example, action playAudio yields (OK, handled) even if
     * the handler drops the path, while a name missing from the list, such as setVoicePicture,
     * yields (Error, action not match).
     */
    @Override
    public ComponentResult execute(String action, String msg) {
        boolean isHandled = true;
        ComponentResult result = null;

        // The constant is on the left of each comparison, so a null action matches nothing and
        // falls to the error result instead of throwing.
        if (getInitParamAction.equals(action)) {
            actionHandler.getInitParam(msg);
        } else if (startRecordAction.equals(action)) {
            actionHandler.startRecord(msg);
        } else if (stopRecordAction.equals(action)) {
            actionHandler.stopRecord(msg);
        } else if (playAudioAction.equals(action)) {
            actionHandler.playAudio(msg);
        } else if (stopPlayAction.equals(action)) {
            actionHandler.stopPlay(msg);
        } else if (uploadFileAction.equals(action)) {
            actionHandler.uploadFile(msg);
        } else if (trainFinishAction.equals(action)) {
            actionHandler.trainFinish(msg);
        } else if (trainErrorAction.equals(action)) {
            actionHandler.trainError(msg);
        } else if (pageFinishAction.equals(action)) {
            actionHandler.pageFinish(msg);
        } else if (startNoiseDetectionAction.equals(action)) {
            actionHandler.startNoiseDetection(msg);
        } else {
            isHandled = false;
        }
        if (result == null) {
            result = isHandled  ? new ComponentResult("OK", "handled")
                    : new ComponentResult("Error", "action not match");
        }
        return result;
    }

    // actions
    private static final String getInitParamAction = "getInitParam";
    private static final String startRecordAction = "startRecord";
    private static final String stopRecordAction = "stopRecord";
    private static final String playAudioAction = "playAudio";
    private static final String stopPlayAction = "stopPlay";
    private static final String uploadFileAction = "uploadFile";
    private static final String trainFinishAction = "trainFinish";
    private static final String trainErrorAction = "trainError";
    private static final String pageFinishAction = "pageFinish";
    private static final String startNoiseDetectionAction = "startNoiseDetection";

    JsActionDispatcher(JsActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }
}
