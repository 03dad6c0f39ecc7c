/*
 * Converts playback rate multipliers, from 0.5 up to a per-voice maximum, into seekbar progress
 * values and step indices, and builds the tick-mark labels. basicSpeed is the progress shown at
 * 1.0x, and maxSpeed is the progress shown at the maximum rate. Instances come from of(), which
 * derives the maximum rate from the voice's audio mode, from create() with explicit values, or
 * from createDefault().
 */
package com.alnedex.hmreader.app.player;

import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.widget.TickMarkSeekBar;
import com.alnedex.hmreader.common2.Constants;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SpeedRange {

    /**
     * Fixed at 0.5 for every instance; it is the zero point of the step calculations.
     */
    private final float minRate;
    private final float maxRate;
    private final int basicSpeed;
    private final int maxSpeed;

    public static SpeedRange of(VirtualResult result) {
        int basicsSpeed = result.identifierInfo.basicsSpeed;
        // The result's identifierInfo must be non-null.
        float audioRate = getAudioModeRate(result.identifierInfo.audioMode, result.identifierInfo.isNewEffect());
        int maxLimit = getMaxSpeedLimit();
        return new SpeedRange(audioRate, basicsSpeed, maxLimit);
    }

    public static SpeedRange create(float rate, int basicSpeed, int maxSpeed) {
        return new SpeedRange(rate, basicSpeed, maxSpeed);
    }

    public static SpeedRange createDefault() {
        // A maximum of 2x, with progress 50 at 1.0x and 100 at 2x.
        return new SpeedRange(2f, 50, 100);
    }

    private SpeedRange(float max, int basic, int speedMax) {
        this.minRate = 0.5f;
        this.maxRate = max;
        this.basicSpeed = basic;
        this.maxSpeed = speedMax;
    }

    private static int getMaxSpeedLimit() {
        float maxSpeed = NumberUtils.parseFloat(AppConfigHelper.getConfigInfo().maxSpeed, 100);
        // Same clamp as PlayConfig.getMaxSpeed: values outside 60..100 become 100.
        maxSpeed = (maxSpeed < 60 || maxSpeed > 100) ? 100 : maxSpeed;
        return (int) maxSpeed;
    }

    /**
     * 获取音效对应的播放速率
     *
     * @param audioMode audioMode
     * @return 播放速率
     */
    public final static float getAudioModeRate(int audioMode, boolean isNewEffect) {
        // Mode 2, or mode 1 with the new effect, gives 4. Mode 1 with the old effect gives 2, mode
        // 4 gives Constants.maxCount, and any other mode gives 2.
        float rate = 4f;
        if (audioMode == 1) {
            if (!isNewEffect) {
                rate = 2f;
            }
        } else if (audioMode != 2) {
            rate = audioMode == 4 ? Constants.maxCount : 2f;
        }
        return rate;
    }

    public int toProgress(float rate) {
        return (int) rateToProgress(rate);
    }

    private float rateToProgress(float rate) {
        // Piecewise mapping. Above the maximum rate it gives maxSpeed. From 1 to the maximum it
        // interpolates linearly from basicSpeed to maxSpeed. Below 1 it gives basicSpeed × rate,
        // with a floor of 5.
        float progress = basicSpeed;
        try {
            if (rate > maxRate) {
                progress = maxSpeed;
            } else if (rate >= 1) {
                // With basicSpeed 50, maxSpeed 100 and maximum rate 2, a rate of 1.5 gives 50 +
                // 0.5 × 50 / 1 = 75.
                progress = basicSpeed + (rate - 1) * (maxSpeed - basicSpeed) / (maxRate - 1);
            } else {
                float tmp = basicSpeed * rate;
                // For example, a basicSpeed of 8 at rate 0.5 gives 4, which is raised to 5.
                progress = tmp < 5 ? 5 : tmp;
            }
        } catch (Throwable e) {
            // Any throwable falls back to progress 50.
            progress = 50;
        }
        return progress;
    }

    public float progressToRate(float rate, int progress) {
        if (rate > maxRate) {
            rate = maxRate;
        }
        // Progress 0 maps to 0.5 and progress equal to the step count maps to rate. For rate 2 (15
        // steps), progress 9 gives 0.5 + 1.5 × 9 / 15 = 1.4.
        float decimal2 = (rate - minRate) * progress / getStepCount(rate);
        return minRate + decimal2;
    }

    /**
     * 生成seekbar的刻度
     * @param min 最小速度
     * @param max 最大速度
     * @param step 步长
     * @return 刻度
     */
    public static List<TickMarkSeekBar.TickMark> createTickMarks(float min, float max, float step) {
        List<TickMarkSeekBar.TickMark> tickMarks = new ArrayList<TickMarkSeekBar.TickMark>();
        DecimalFormat format = new DecimalFormat("##0.0");
        // Adding 0.5 is exact in float, so the loop includes max whenever it lies a multiple of
        // 0.5 above min. For example, 0.5 to 2 gives 0.5X, 1.0X, 1.5X and 2.0X.
        for (float tick = min; tick <= max; tick += step) {
            String mark = format.format(tick) + "X";
            TickMarkSeekBar.TickMark tickMark = new TickMarkSeekBar.TickMark(tick, mark);
            tickMarks.add(tickMark);
        }
        return tickMarks;
    }

    /**
     * seekbar刻度
     * @param speed 播放速度
     * @return seekbar刻度
     */
    public List<TickMarkSeekBar.TickMark> getTickMarks(float speed) {
        // Ticks run from 0.5 up to the requested speed, capped at the maximum rate.
        return createTickMarks(minRate, (speed > maxRate) ? maxRate : speed, 0.5f);
    }

    /**
     * 获取指定播放速度的刻度数目
     * <p> 比如 10=0.5->1.5 刻度分布为：0.5,1.0,1.5
     * <p>15=0.5->2.0 刻度分布为：0.5,1.0,1.5,2.0
     *
     * @param speed 播放速度
     * @return 刻度数目
     */
    public int getStepCount(float speed) {
        speed = (speed > maxRate) ? maxRate : speed;
        // Each step is 0.1x, and the cast truncates. For example, a speed of 2 gives (2 − 0.5) ×
        // 10 = 15.
        return (int)((speed - minRate)*10);
    }

    /**
     * 转换步数 具体查看@link {@link SpeedRange#getStepCount(float)}
     *
     * @param currentRate 当前速度
     * @param targetRate 目标速度
     * @return 目标速度转换成刻度数
     */
    public int getStepIndex(float currentRate, float targetRate) {
        currentRate = (currentRate > maxRate) ? maxRate : currentRate;
        int stepCount = getStepCount(currentRate);
        // A target at or above the capped current rate maps to the last step.
        if (targetRate >= currentRate) {
            return stepCount;
        }

        // Rescales the target onto the current step count. For example, current 2 (15 steps) and
        // target 1.0 gives round(0.5 × 15 / 1.5) = 5. The result is then clamped to 0..stepCount.
        int result =  Math.round((targetRate - minRate) * stepCount / (currentRate - minRate));
        if(result < 0) {
            result = 0;
        }else if(result > stepCount) {
            result = stepCount;
        }
        return result;
    }

}
