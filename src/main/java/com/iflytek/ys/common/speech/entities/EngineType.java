/*
 * Lists the two engine kinds, each tied to an integer code kept in a private nested constants
 * class.
 */
package com.iflytek.ys.common.speech.entities;

public enum EngineType {
    MSC(Constants.MSC), DRIP(Constants.DRIP);

    private final int mValue;

    private EngineType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static EngineType parseFromValue(int i) {
        switch (i) {
            case Constants.DRIP:
                return DRIP;

            // Any code other than DRIP's falls through to MSC, so unknown input such as
            // parseFromValue(7) returns MSC.
            case Constants.MSC:
            default:
                return MSC;
        }
    }

    private static class Constants {
        public static final int MSC = 1;
        public static final int DRIP = 2;
    }
}
