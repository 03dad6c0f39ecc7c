/*
 * States a synthesis session can be in: idle, running, pausing or stopping.
 */
package com.iflytek.ys.common.speech.entities;

public enum SynthesizeStatus {
    IDLE, RUNNING, PAUSING, STOPPING
}
