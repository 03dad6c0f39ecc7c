/*
 * Keeps the user's voices as one JSON array under a single preference key. saveVoice reads the
 * whole list, replaces the entry with the same non-blank batchId or appends the voice, and writes
 * the whole list back. Reading falls back to an empty list when nothing is stored or the JSON does
 * not parse.
 */
package com.alnedex.hmreader.app.biz.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's voices in the preferences (as JSON), so their settings are there offline.
 */
public class VoiceConfigStore {

    private static final String KEY_VOICES = "user_voice_config";

    public static void saveVoices(List<HMUserVoice> voices) {
        // A null list is written as an empty JSON array, so the key never holds a JSON null from
        // this method.
        PreferenceUtils.getInstance().putString(KEY_VOICES, new Gson().toJson(voices == null ? new ArrayList<HMUserVoice>() : voices));
    }

    /**
     * Replaces the stored voice of the same batch, or adds it.
     */
    public static void saveVoice(HMUserVoice voice) {
        if (voice == null) {
            return;
        }
        List<HMUserVoice> voices = getVoices();
        boolean replaced = false;
        for (int i = 0; i < voices.size(); i++) {
            // A voice with a blank batchId never matches any entry, so each save of such a voice
            // appends it again.
            if (StringUtils.isNotBlank(voice.batchId) && voice.batchId.equals(voices.get(i).batchId)) {
                voices.set(i, voice);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            voices.add(voice);
        }
        saveVoices(voices);
    }

    private static List<HMUserVoice> getVoices() {
        String json = PreferenceUtils.getInstance().getString(KEY_VOICES, null);
        List<HMUserVoice> voices = null;
        if (StringUtils.isNotBlank(json)) {
            try {
                voices = new Gson().fromJson(json, new TypeToken<List<HMUserVoice>>() {
                }.getType());
            } catch (Exception ignored) {
            }
        }
        // Covers a missing key, a blank value, a parse error and a null parse result, so callers
        // can add to the list at once.
        return voices == null ? new ArrayList<HMUserVoice>() : voices;
    }
}
