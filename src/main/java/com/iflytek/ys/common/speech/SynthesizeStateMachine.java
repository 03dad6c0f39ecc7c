/*
 * Tracks the synthesize status across four states with synchronized access. IDLE may only go to
 * RUNNING, RUNNING to PAUSING or STOPPING, PAUSING back to RUNNING or to STOPPING, and STOPPING to
 * IDLE, while reset forces IDLE from any state. checkTransition turns each attempt into an error
 * code for its callers.
 */
package com.iflytek.ys.common.speech;

import com.iflytek.ys.common.speech.entities.SynthesizeStatus;
import com.iflytek.ys.core.util.log.Logging;

class SynthesizeStateMachine {
    private static final String TAG = "SPEECH_SpeakSynthesizerStateMachine";
    private static final int RESULT_ILLEGAL = -1;
    private static final int RESULT_SAME = 0;
    private static final int RESULT_LEGAL = 1;
    private SynthesizeStatus status = SynthesizeStatus.IDLE;


    /**
     * 检查是否状态切换合法
     *
     * @param methodName 哪个方法请求的变化，如speak等。用于log输出
     * @param newStatus  要变化的新状态
     * @return 如果合法，则null；否则，返回错误码
     */
    String checkTransition(String methodName, SynthesizeStatus newStatus) {
        // Example: in RUNNING, a request for PAUSING returns null and switches. A second PAUSING
        // request returns 000000 with no change, and IDLE is then refused with 800007 because
        // PAUSING cannot go straight to IDLE.
        String errorCode;
        int result = trySetStatus(newStatus);
        switch (result) {
            case RESULT_ILLEGAL:
                Logging.d(TAG, methodName + "()| status error, return");
                errorCode = "800007";
                break;
            case RESULT_SAME:
                Logging.d(TAG, methodName + "()| same state, return");
                errorCode = "000000";
                break;
            case RESULT_LEGAL:
                Logging.d(TAG, methodName + "()| state legal, go on");
                errorCode = null;
                break;
            default:
                errorCode = null;
                break;
        }
        return errorCode;
    }

    /**
     * Bypasses the transition table; it is the only route from RUNNING or PAUSING to IDLE.
     */
    synchronized void reset() {
        Logging.d(TAG, "reset()");
        this.status = SynthesizeStatus.IDLE;
    }

    /**
     * 尝试设置合成状态
     *
     * @param newStatus 要变化到的状态
     * @return 1表示合法并已切换，0表示状态相同，-1表示不合法
     */
    synchronized int trySetStatus(SynthesizeStatus newStatus) {
        // The test and the status write happen under one monitor, so two concurrent callers cannot
        // both make the same transition.
        boolean isLegal = false;
        int result = RESULT_LEGAL;
        if (this.status == newStatus) {
            result = RESULT_SAME;
        } else {
            switch (status) {
                case IDLE:
                    isLegal = (SynthesizeStatus.RUNNING == newStatus);
                    break;
                case RUNNING:
                    isLegal = (SynthesizeStatus.PAUSING == newStatus)
                            || (SynthesizeStatus.STOPPING == newStatus);
                    break;
                case PAUSING:
                    isLegal = (SynthesizeStatus.RUNNING == newStatus)
                            || (SynthesizeStatus.STOPPING == newStatus);
                    break;
                case STOPPING:
                    isLegal = (SynthesizeStatus.IDLE == newStatus);
                    break;
                default:
                    break;
            }
            Logging.d(TAG, "setStatus()| current status= " + status + " new status= " + newStatus + " isLegal= " + isLegal);
            if (isLegal) {
                this.status = newStatus;
            } else {
                result = RESULT_ILLEGAL;
            }
        }
        return result;
    }

    synchronized SynthesizeStatus getStatus() {
        return this.status;
    }

    /**
     * True for RUNNING and PAUSING, the states in which a session exists.
     */
    synchronized boolean isActive() {
        boolean isActive = (SynthesizeStatus.RUNNING == status) || (SynthesizeStatus.PAUSING == status);
        return isActive;
    }

    synchronized boolean isRunning() {
        return (SynthesizeStatus.RUNNING == this.status);
    }

    synchronized boolean isPausing() {
        return (SynthesizeStatus.PAUSING == this.status);
    }
}
