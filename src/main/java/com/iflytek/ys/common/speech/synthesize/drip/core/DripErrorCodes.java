/*
 * Holds string result codes for the Drip engine. DripEngineImpl compares the codes returned by
 * init, uninit and start with SUCCESS_CODE to decide whether each call succeeded.
 */
package com.iflytek.ys.common.speech.synthesize.drip.core;

public class DripErrorCodes {

    /**
     * Compared with equals, so only this exact string counts as success; any other return code is
     * treated as failure.
     */
    public static final String SUCCESS_CODE                                         = "00000000";       // 成功
    public static final String RESERVED_1                                           = "";       // 保留
    public static final String RESERVED_2                                           = "";       // 保留
    public static final String RESERVED_3                                           = "";       // 保留
    public static final String RESERVED_4                                           = "";       // 保留
    public static final String RESERVED_5                                           = "";       // 保留
    public static final String RESERVED_6                                           = "";       // 保留
    public static final String RESERVED_7                                           = "";       // 保留
    public static final String RESERVED_8                                           = "";       // 保留
    public static final String RESERVED_9                                           = "";       // 保留

}
