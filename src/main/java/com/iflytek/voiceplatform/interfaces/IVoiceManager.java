/*
 * Both calls report asynchronously through an IActionResultListener. deleteVoice yields a Boolean,
 * and queryVoices takes an offset and a count and yields a VoiceListResponse page.
 */
package com.iflytek.voiceplatform.interfaces;

import com.iflytek.voiceplatform.entities.VoiceListResponse;
import com.iflytek.ys.core.resultlistener.IActionResultListener;

/**
 * 用户声音的管理：分页查询与删除。
 */
public interface IVoiceManager {
    void deleteVoice(String userId, String token, String voiceId, IActionResultListener<Boolean> listener);

    void queryVoices(String userId, String token, int offset, int count,
                     IActionResultListener<VoiceListResponse> listener);
}
