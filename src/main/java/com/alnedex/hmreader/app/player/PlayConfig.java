/*
 * Holds the text-to-speech playback settings (engine, voice, avatar, auth id, effect, basic speed,
 * speed scale) and moves them between stored preferences and a VirtualResult. fromResult reads the
 * preferences, lets a result override the voice and fill in a missing auth id, and picks an
 * engine-specific resource path and maximum audio rate. updateFrom overwrites the fields from a
 * result, and save writes them back. Both builders end by creating the SpeedRange that getProgress
 * relies on.
 */
package com.alnedex.hmreader.app.player;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.synthesize.SynthesizePath;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.common2.Constants;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.common.storage.FileManager;

public class PlayConfig {

    public String engineType = "cloud"; //可选cloud,user_voice,purextts,distributed
    public String voiceName;
    public int effect = -1;
    public String authId;
    public int basicSpeed = 50;
    public String anchorAvatar;
    public float speedScale = 1f;
    public String sampleRate = "8000";
    public String volume = "50";
    public String timeout = "10000";
    public String maxRetry = "3";
    public String resourcePath; //如果是离线合成，则需要这个路径
    /**
     * Set by fromResult and by updateFrom. Because the constructor is private and every factory
     * goes through fromResult, instances from the factories always have it.
     */
    public SpeedRange speedConfig;
    public boolean enabled = false;

    private PlayConfig() {
    }

    public static PlayConfig createDefault() {
        return fromResult(null);
    }

    public static PlayConfig fromResult(VirtualResult result) {
        PlayConfig config = new PlayConfig();
        config.engineType = PreferenceUtils.getInstance().getString("engine_type", "cloud");
        config.voiceName = PreferenceUtils.getInstance().getString("anchor_identifier");
        if(result != null) {
            // A result's voice name overrides the stored one. Unlike updateFrom, there is no null
            // check here, so result.identifierInfo must be present.
            config.voiceName = result.identifierInfo.voiceName;
        }
        config.anchorAvatar = PreferenceUtils.getInstance().getString("anchor_avatar");
        config.authId = PreferenceUtils.getInstance().getString("auth_id");
        // Becomes the SpeedRange maximum rate. It is 4 by default, Constants.maxCount for
        // user_voice and 2 for distributed.
        float audioRate = 4f;
        int maxSpeed = getMaxSpeed();
        if ("user_voice".equals(config.engineType)) {
            // A stored auth id wins; the result only supplies one when the stored value is blank.
            if (StringUtils.isBlank(config.authId) && result!=null) {
                config.authId = result.identifierInfo.authId;
            }
            audioRate = Constants.maxCount;
        } else if ("purextts".equals(config.engineType)) {
            config.resourcePath = getResourcePath(config.voiceName, 2);
        } else if ("distributed".equals(config.engineType)) {
            // getResourcePath builds a path only for type 2, so this call with type 3 yields null.
            config.resourcePath = getResourcePath(config.voiceName, 3);
            audioRate = 2f;
        } else {
            // Any unrecognised stored engine type is normalised to cloud.
            config.engineType = "cloud";
        }
        config.effect = PreferenceUtils.getInstance().getInt("effect", -1);
        //速度缩放系数
        config.speedScale = PreferenceUtils.getInstance().getFloat("speed_scale", 1f);
        //基速
        config.basicSpeed = PreferenceUtils.getInstance().getInt("basic.speed", 50);
        //这里判断一下基速是否合法
        if(config.basicSpeed <= 0 || config.basicSpeed > 100){
            config.basicSpeed = 50;
        }
        config.speedConfig = SpeedRange.create(audioRate, config.basicSpeed, maxSpeed);
        return config;
    }

    public static void save(PlayConfig config) {
        if (config != null) {
            PreferenceUtils.getInstance().putStringAsync("engine_type", config.engineType);
            PreferenceUtils.getInstance().putStringAsync("anchor_identifier", config.voiceName);
            PreferenceUtils.getInstance().putStringAsync("anchor_avatar", config.anchorAvatar);
            PreferenceUtils.getInstance().putIntAsync("effect", config.effect);
            // auth_id is written synchronously, while the other keys are written asynchronously.
            PreferenceUtils.getInstance().putString("auth_id", config.authId);
            PreferenceUtils.getInstance().putIntAsync("basic.speed", config.basicSpeed);
            PreferenceUtils.getInstance().putFloatAsync("speed_scale", config.speedScale);
        }
    }

    public static int getMaxSpeed() {
        float maxSpeed = NumberUtils.parseFloat(AppConfigHelper.getConfigInfo().maxSpeed, 100);
        // The configured value must lie in 60..100, otherwise 100 is used. For example, "80" gives
        // 80, "40" or "120" gives 100, and "75.5" is truncated to 75.
        maxSpeed = (maxSpeed < 60 || maxSpeed > 100) ? 100 : maxSpeed;
        return (int) maxSpeed;
    }

    /**
     * Changes only this instance. save() is what persists speed_scale.
     */
    public void setSpeedScale(float userVolume) {
        this.speedScale = userVolume;
    }

    /**
     * Reads the persisted value, not any instance field.
     */
    public static float getSpeedScale() {
        return PreferenceUtils.getInstance().getFloat("speed_scale", 1f);
    }

    public static String getResourcePath(String voiceName, int type) {
        String resourcePath = null;
        if(type == 2) {
            String commonPath = FileManager.getInstance().getCommonJetPath();
            String chapterPath = FileManager.getInstance().getChapterJetPath(voiceName, type);
            // Combines the shared and the per-voice resource directories into the path used for
            // offline synthesis.
            resourcePath = SynthesizePath.getResourcePath(IflyApplication.getApp(), commonPath, chapterPath);
        }
        return resourcePath;
    }

    /**
     * 在release环境中，该方法不允许调用
     */
    public static void rejectInRelease() {
        // Always throws, whatever the build.
        throw new RuntimeException("release环境不允许调用该接口");
    }

    /**
     * 从result中更新
     */
    public void updateFrom(VirtualResult result) {
        // Leaves the config unchanged when the result lacks a voice name.
        if(result == null
                || result.identifierInfo == null
                || result.identifierInfo.voiceName == null) {
            return;
        }
        this.voiceName = result.identifierInfo.voiceName;
        // Assumes result.virtualAnchor is non-null.
        this.anchorAvatar = result.virtualAnchor.absoluteIconUrl();
        this.basicSpeed = result.identifierInfo.basicsSpeed;
        this.authId = result.identifierInfo.authId;
        this.effect = result.identifierInfo.effect;
        float audioModeRate = 4f;
        int maxSpeed = getMaxSpeed();
        // The rate choice is checked in order: user voice gets Constants.maxCount, a non-offline
        // distributed voice gets 2, and anything else keeps 4.
        if (result.virtualAnchor.isUserVoice()) {
            audioModeRate = Constants.maxCount;
        } else if (!result.identifierInfo.isOffline() && result.identifierInfo.isDis()) {
            audioModeRate = 2f;
        }
        // The engine is checked in order: offline, then distributed, then online, then user voice.
        // If none of these match, engineType and resourcePath keep their previous values.
        if(result.identifierInfo.isOffline()) {
            this.engineType = "purextts";
            this.resourcePath = getResourcePath(voiceName, 2);
        } else if (result.identifierInfo.isDis()) {
            this.engineType = "distributed";
            this.resourcePath = getResourcePath(voiceName, 3);
        } else if (result.identifierInfo.isOnline()) {
            this.engineType = "cloud";
        } else if (result.virtualAnchor.isUserVoice()) {
            this.engineType = "user_voice";
        }
        speedConfig = SpeedRange.create(audioModeRate, this.basicSpeed, maxSpeed);
    }

    public int getProgress() {
        // With basicSpeed 50, maxSpeed 100, maximum rate 4 and speedScale 2.5, the progress is 50
        // + 1.5 × 50 / 3 = 75.
        return this.speedConfig.toProgress(this.speedScale);
    }
}
