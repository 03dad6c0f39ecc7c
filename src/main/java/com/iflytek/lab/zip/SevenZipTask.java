/*
 * Holds one extraction job's input and output paths and its state, which SevenZipManager moves
 * from STATE_NONE to PROCESSING and then to SUCCESS or ERROR. The listener methods delegate to the
 * shared manager.
 */
package com.iflytek.lab.zip;

public class SevenZipTask {
    public static final int STATE_NONE = -1;
    public static final int STATE_ERROR = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_PROCESSING = 2;

    /**
     * Package-private, so the manager reads these fields directly.
     */
    String mInFilePath, mOutFilePath;
    int mState = STATE_NONE;

    public SevenZipTask(String inFilePath, String outFilePath) {
        mInFilePath = inFilePath;
        mOutFilePath = outFilePath;
    }

    public boolean isUnzipping() {
        return mState == STATE_PROCESSING;
    }

    public void addListener(ISevenZipListener listener) {
        SevenZipManager.getInstance().bindListener(this, listener);
    }

    public void removeListener(ISevenZipListener listener) {
        SevenZipManager.getInstance().unBindListener(this, listener);
    }
}
