/*
 * Builds the two package-private CrashHelper implementations from an app id, so code outside this
 * package can obtain them.
 */
package com.alnedex.hmreader.app.biz.crash;

public class CrashHelperCreator {
    public static CrashHelper createBuglyHelper(String appId) {
        return new BuglyCrashHelper(appId);
    }

    public static CrashHelper createDripHelper(String appId) {
        return new DripCrashHelper(appId);
    }
}
