package com.iflytek.ys.common.speech.synthesize.msc;

/**
 * MSC related constants.
 * @hide
 */
public final class MscConstants {
    /** 在文本中插入 3 秒中的停顿的标记符号 */
    public static final String PAUSE_TAG_3S = "[p3000]";

    /** Break Tag */
    public static final String BREAK_TAG_3S = "<break time=\"3000ms\"/>";
}
