package com.alnedex.hmreader.app.biz;

import com.alnedex.hmreader.app.biz.keepvoice.IKeepVoiceModule;
import com.alnedex.hmreader.app.biz.share.IShareModule;
import com.alnedex.hmreader.app.biz.user.IUserModule;

/**
 * The modules under the names part of the app asks for them by; ModuleRegistry holds them.
 */
public class ModuleManager {

    public static IUserModule getAccountModule() {
        return ModuleRegistry.getUserModule();
    }

    public static IKeepVoiceModule getKeepVoiceModule() {
        return ModuleRegistry.getKeepVoiceModule();
    }

    public static IShareModule getShareModule() {
        return ModuleRegistry.getShareModule();
    }
}
