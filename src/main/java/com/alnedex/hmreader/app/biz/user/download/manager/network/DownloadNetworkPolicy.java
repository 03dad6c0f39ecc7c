package com.alnedex.hmreader.app.biz.user.download.manager.network;

/**
 * Whether downloads stop on mobile data. The download screens ask before going on off Wi-Fi, so
 * they are blocked there until the user says to go on.
 */
public class DownloadNetworkPolicy {

    private static final DownloadNetworkPolicy instance = new DownloadNetworkPolicy();

    /**
     * Fixed at true with no setter, so every caller sees downloads blocked on mobile data.
     */
    private final boolean mobileDownloadBlocked = true;

    public static DownloadNetworkPolicy getInstance() {
        return instance;
    }

    public boolean isMobileDownloadBlocked() {
        return mobileDownloadBlocked;
    }
}
