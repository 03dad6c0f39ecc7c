/*
 * Asks the host to choose a voice picture and delivers the result as a String through the
 * callback.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.ys.core.resultlistener.IActionResultListener;

public interface IVoicePictureListener {

    void chooseVoicePicture(IActionResultListener<String> callback);

}
