/*
 * Lazily created singleton whose isEnabled always returns false, so CrashHelperFactory always
 * takes its drip branch.
 */
package com.alnedex.hmreader.app.biz.crash;

public class BuglyEnabler {
    private static BuglyEnabler instance;

    private BuglyEnabler() {

    }

    public static BuglyEnabler getInstance() {
        if (instance == null) {
            synchronized (BuglyEnabler.class) {
                if (instance == null) {
                    instance = new BuglyEnabler();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return false;
    }
}
