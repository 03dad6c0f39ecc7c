/*
 * Runs one text-to-audio session at a time over the native MSC speech-synthesis calls. initialize
 * logs in with parameters built from the config. synthesize then runs beginSession, putText,
 * receiveAudio and endSession in that order, calling QTTSInit first if no login or init has
 * succeeded, and turns any failure into a text error code. The shared sessionInfo object carries
 * error codes and synth status from step to step, while sessionHandle is set by beginSession and
 * cleared by endSession. stop and destroy set the volatile stopped flag, which the audio loop
 * polls, so another thread can end a running synthesis.
 */
package com.iflytek.ys.common.speech.synthesize.msc.engine;

import android.content.Context;
import android.os.SystemClock;

import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCSessionInfo;
import com.iflytek.ys.common.speech.entities.TTSEngineConfig;
import com.iflytek.ys.common.speech.entities.TtsSessionParam;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.common.ValueUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.io.UnsupportedEncodingException;

public class MscTtsEngine implements MscSynthesizerApi {

    private static final String                     LOG_TAG         =     "SPEECH_MscTtsEngine";
    /**
     * Text is encoded to bytes in this charset before it is passed to QTTSTextPut.
     */
    private static final String                     CHARSET           = "GB2312";
    private static final int                        SUCCESS_CODE    =     0;
    /**
     * Pause between two QTTSAudioGet polls in receiveAudio.
     */
    private static final long                       SLEEP_INTERVAL_MS =   40L;

    public  static final int                        ENGINE_TYPE     =     1;

    private final TTSEngineConfig config;

    /**
     * One instance is reused for every session: each step reads its error code and synth status,
     * and getStringParam swaps in a new buffer for each query.
     */
    private MSCSessionInfo                          sessionInfo     =     new MSCSessionInfo();

    /**
     * destroy polls this for null to learn that the running session has ended.
     */
    private char[]                                  sessionHandle;

    /**
     * Volatile so that a stop() from another thread is seen by the receive loop; synthesize resets
     * it to false on entry, so a stop issued before synthesize starts has no effect.
     */
    private volatile boolean                        stopped         =     false;

    /**
     * Set by a successful MSC.login or QTTSInit; destroy clears it and only calls QTTSFini when it
     * was set.
     */
    private volatile boolean                        initialized     =     false;

  private Context context;

    public MscTtsEngine(Context context, TTSEngineConfig config) {
        this.context= context;
        this.config = config;
    }


    @Override
    public void initialize() {
        // Reset first, so a failed login leaves the engine uninitialized and the next beginSession
        // falls back to initQtts.
        initialized = false;
        String params = buildInitParams();
        int errCode = MSC.login(params.getBytes(),context,Logging.isDebugLogging());
        Logging.d(LOG_TAG, "MSClogin Err = " + errCode);
        if(SUCCESS_CODE == errCode){
            initialized = true;
        }

    }


    @Override
    public void stop() {
        Logging.e(LOG_TAG, "stop");

        stopped = true;
    }


    @Override
    public void destroy() {
        Logging.d(LOG_TAG, "destroy into");

        // Setting the flag first lets a running receive loop exit and endSession clear
        // sessionHandle; the loop below sleeps 50 ms per pass and gives up after 101 passes,
        // roughly 5 s.
        stopped = true;

        // wait for the running session to end
        for (int i = 1; sessionHandle != null; i++) {
            SystemClock.sleep(50);

            if (i > 100) {
                break;
            }

            Logging.d(LOG_TAG, "destroy wait ok.");
        }

        if (initialized) {
            initialized = false;

            // Runs whether the flag came from login or from QTTSInit.
            finiQtts();
        }
    }


    /**
     * Returns "000000" on success, "-1024" when stopped by the caller, "800029" for empty text,
     * otherwise the MSC error code as text.
     */
    @Override
    public synchronized String synthesize(String text, TtsSessionParam sessionParam, MscAudioCallback audioCallback, int ssmOn) {
        // Cleared on each call so an earlier stop does not abort this session; the method is
        // synchronized, but destroy is not, which lets destroy watch sessionHandle while this
        // runs.
        stopped = false;
         String errCode ="000000";

        // The single-pass loop lets every failing step break out to the one return after ending
        // the session.
        do {
            // stopped is tested after the call, so a stop that arrives while the session is
            // opening yields "-1024" even if the open succeeded.
            if (!beginSession(MscParamUtils.buildSynthParams(sessionParam), ssmOn) || stopped) {
                errCode = toErrorCode(sessionInfo.getQttsErrCode());
                if (stopped) {
                    // stopped by the caller
                    errCode = "-1024";
                }
                endSession();
                break;
            }

            if (!putText(text) || stopped) {
                errCode = toErrorCode(sessionInfo.getQttsErrCode());
                if (stopped) {
                    errCode = "-1024";
                }

                endSession();
                break;
            }

            // A failed receive does not break: traffic counters are still reported and the session
            // is still ended below.
            if (!receiveAudio(audioCallback)) {
                errCode = toErrorCode(sessionInfo.getQttsErrCode());
                if (stopped) {
                    errCode = "-1024";
                }
            }

            // Read before endSession, which nulls the handle these queries pass to QTTSGetParam.
            int down = getDownFlow();
            int up   = getUpFlow();

            if (audioCallback != null) {
                audioCallback.onEvent(up, down);
            }

            endSession();

        } while (false);

        return errCode;
    }

    /**
     * Zero maps to the same "000000" text used for success; any other code becomes its decimal
     * text, e.g. -1 becomes "-1".
     */
    private String toErrorCode(int sessionCode){
            if(sessionCode == 0 ){
                return "000000";
            }else{
                return String.valueOf(sessionCode);
            }
    }



    @Override
    public synchronized int getProgress() {
        return getIntParam("ced\0");
    }

    @Override
    public String getSid(){
        return getStringParam("sid\0");
    }




    /**
     * On failure the error code is written to sessionInfo so that synthesize can report it.
     */
    private void initQtts() {
        String params = buildInitParams();

        Logging.d(LOG_TAG, "QTTSInit params = " + params);

        int errCode = MSC.QTTSInit(params.getBytes());

        if (SUCCESS_CODE == errCode) {
            Logging.d(LOG_TAG, "QTTSInit end ");

            initialized = true;
        }

        else {
            Logging.e(LOG_TAG, "QTTSInit error=" + errCode);

            sessionInfo.setErrorCode(errCode);

            initialized = false;
        }
    }


    private String buildInitParams() {
        return MscParamUtils.buildInitParams(
                        config.getMscAppId(),
                        config.getTimeout(),
                        config.getDownloadFrom(),
                        config.getMSCServerUrl()
                );
    }


    /**
     * Appends the ssm setting to the caller's parameters, e.g. cfg "a=b" with ssmOn 1 gives
     * "a=b,ssm=1".
     */
    private boolean beginSession(String cfg, int ssmOn) {
        boolean success = false;

        if (!initialized) {
            initQtts();
        }

        if (initialized) {
            String params = cfg + "," + buildSsmParam(ssmOn);

            Logging.d(LOG_TAG, "QTTSSessionBegin params="+params);

            sessionHandle = MSC.QTTSSessionBegin(params.getBytes(), sessionInfo);
            success = true;

            // Success needs both a non-null handle and a zero error code; a handle that was
            // returned is still closed later by endSession.
            if (sessionHandle == null || sessionInfo.getQttsErrCode() != 0) {
                Logging.e(LOG_TAG, "QTTSSessionBegin Error = " + sessionInfo.getQttsErrCode());

                success = false;
            }
            else {
                Logging.d(LOG_TAG, "QTTSSessionBegin end");
            }
        }

        return success;
    }


    private boolean putText(String text) {
        // Empty or null text fails without calling MSC and reports "800029", the code the wrapper
        // gives empty text.
        if (text == null || text.length() == 0) {
            sessionInfo.setErrorCode(800029);
            return false;
        }

        int errCode = 0;

        try {
            byte[] textData = text.getBytes(CHARSET);

            errCode = MSC.QTTSTextPut(sessionHandle, textData);

            Logging.d(LOG_TAG, "QTTSTextPut Error Code = " + errCode);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (errCode != 0) {
            sessionInfo.setErrorCode(errCode);
        }

        return (errCode == 0);
    }


    /**
     * Polls QTTSAudioGet every 40 ms until the status reaches 2, a stop arrives or an error code
     * appears, flagging only the first delivered chunk as the start. A callback that returns false
     * or throws ends the loop, and the result is then false unless the status had already reached
     * 2.
     */
    private boolean receiveAudio(MscAudioCallback callback) {
        boolean success = true;

        // Cleared so that a status of 2 left by the previous session does not end this loop at
        // once.
        sessionInfo.setQttsSynthStatus(0);

        // status 2: all audio has been fetched
        int i = 0;
        while (sessionInfo.getQttsSynthStatus() != 2 && !stopped && sessionInfo.getQttsErrCode() == 0) {
            byte[] audioData = MSC.QTTSAudioGet(sessionHandle, sessionInfo);

            // Null chunks are skipped, and the loop still sleeps before polling again.
            if (audioData != null && callback != null && !stopped) {
                boolean ret = true;

                try {
                    ret = callback.onAudio(audioData, i == 0);
                    i++;
                } catch (Exception e) {
                    ret = false;

                    Logging.d(LOG_TAG, "AudioGet onAudioGet", e);
                }

                if (!ret) {
                    Logging.d(LOG_TAG, "AudioGet onAudioGet false");

                    break;
                }
            }

            try {
                Thread.sleep(SLEEP_INTERVAL_MS);
            } catch (InterruptedException e) {
                Logging.e(LOG_TAG, "", e);
            }
        }

        if (sessionInfo.getQttsSynthStatus() != 2 || stopped || sessionInfo.getQttsErrCode() != 0) {
            success = false;

            Logging.d(LOG_TAG, "AudioGet Error=" + sessionInfo.getQttsErrCode());
        }

        return success;
    }


    /**
     * The handle is nulled even when QTTSSessionEnd fails, so it is never reused; with no open
     * session this returns true.
     */
    private boolean endSession() {
        boolean success = true;

        if (sessionHandle != null) {
            Logging.d(LOG_TAG, "QTTSSessionEnd into");

            int errCode = MSC.QTTSSessionEnd(sessionHandle, null);

            if (errCode != 0) {
                Logging.d(LOG_TAG, "QTTSSessionEnd Error Code = " + errCode);
            }

            else {
                Logging.d(LOG_TAG, "QTTSSessionEnd end");
            }

            sessionHandle = null;

            success = errCode == 0;
        }

        return success;
    }


    private boolean finiQtts() {
        Logging.d(LOG_TAG, "QTTSFini begin");

        int errCode = MSC.QTTSFini();

        if (errCode != 0) {
            Logging.d(LOG_TAG, "QTTSFini Error Code = " + errCode);
        }

        else {
            Logging.d(LOG_TAG, "QTTSFini end");
        }

        return errCode == 0;
    }

    /**
     * Any nonzero value turns ssm on.
     */
    private   String buildSsmParam(int ssmOn) {
        String param;
        if (ssmOn == 0) {
            param = "ssm=0";
        } else {
            param = "ssm=1";
        }

        return param;
    }

    /**
     * Each byte is widened to a char with sign extension, so byte 0xB0 (-80) becomes char 0xFFB0;
     * yields null for null or empty text, or when encoding fails.
     */
    private char[] toGb2312Chars(String text) {
        char[]  chars   =   null;

        if (text != null && text.length() != 0) {
            try {
                byte[] bytes = text.getBytes(CHARSET);

                chars = new char[bytes.length];

                for (int i = 0; i < bytes.length; i++) {
                    chars[i] = (char) bytes[i];
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        else {
            Logging.d(LOG_TAG, "getByteByString null or size is 0.");
        }

        return chars;
    }


    private   int getUpFlow() {
        return queryTrafficFlow("upflow\0");
    }


    private   int getDownFlow() {
        return queryTrafficFlow("downflow\0");
    }


    /**
     * Logs and returns the counter as an int read through readIntParam.
     */
    private   int queryTrafficFlow(String key) {
        int flow = readIntParam(key);

        Logging.i(LOG_TAG, key + " getTrafficFlow ===" + flow);

        return flow;
    }


    private   int getIntParam(String key) {
        return readIntParam(key);
    }


    
    /**
     * Each query gets a fresh 256-byte buffer, and the result is built from the whole buffer with
     * the platform default charset; a nonzero MSC code yields null.
     */
    private String getStringParam(String key) {
        sessionInfo.buffer = new byte[256];

        int errCode = MSC.QTTSGetParam(sessionHandle, key.getBytes(), sessionInfo);

        String result = new String(sessionInfo.buffer);

        return errCode != 0 ? null : result;
    }

    /**
     * Any exception from the query or the parse is logged, and 0 is returned in its place.
     */
    private int readIntParam(String key) {
        int temp=0;
        try {
            if (StringUtils.isEmpty(key)) {
                Logging.d(LOG_TAG, "tag is empty");
            }else{
                String value = getStringParam(key);
                temp = ValueUtils.parseInt(value, 0);
            }
        } catch (Exception e) {
            Logging.e(LOG_TAG, "", e);
        }
        return temp;
    }

}
