/*
 * Holds the page's request id for one picture request and turns the picture listener's outcome
 * into a success or error call on the JsAbility's notifier.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.voiceplatform.base.util.Base64SizeUtils;
import com.iflytek.ys.core.resultlistener.IActionResultListener;
import com.iflytek.ys.core.util.log.Logging;

/**
 * 选择图片回调接口
 */
class VoicePictureCallback implements IActionResultListener {

    final JsAbility ability;
    final String id;

    VoicePictureCallback(JsAbility ability, String id) {
        this.ability = ability;
        this.id = id;
    }

    public void onImageChosen(String base64ImageString) {
        // to check image size
        int length = Base64SizeUtils.getDecodedLength(base64ImageString);
        Logging.d("JsAbility", "setVoicePicture()| onResult image size = " + length);
        // The decoded byte length, not the base64 text length, is checked against 2 * 1024 * 1024
        // = 2,097,152 bytes; an image of exactly that size passes, and one byte more yields error
        // 615.
        if (length > 2 * 1024 * 1024) {
            ability.notifier.notifyVoicePictureError(id, "615", "picture over size");
        } else {
            ability.notifier.notifyVoicePictureSuccess(id, base64ImageString);
        }
    }

    @Override
    public void onCancel() {
        ability.notifier.notifyVoicePictureError(id, "616", "user cancel");
    }

    @Override
    public void onError(String errorCode, String errorInfo) {
        // The listener's own code and info are discarded, and the page always gets 617.
        ability.notifier.notifyVoicePictureError(id, "617", "choose picture error");
    }

    @Override
    public void onResult(Object args) {
        // The result arrives as an Object and is cast to String before the size check.
        onImageChosen((String) args);
    }
}
