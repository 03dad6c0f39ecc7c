package com.alnedex.hmreader.app.biz;

import com.alnedex.hmreader.app.biz.keepvoice.IKeepVoiceModule;
import com.alnedex.hmreader.app.biz.share.IShareModule;
import com.alnedex.hmreader.app.biz.user.IUserModule;

/**
 * The modules under the names part of the app asks for them by; ModuleRegistry holds them.
 */
public class AppModules {

    public static IUserModule userModule() {
        return ModuleRegistry.getUserModule();
    }

    public static IKeepVoiceModule keepVoiceModule() {
        return ModuleRegistry.getKeepVoiceModule();
    }

    public static IShareModule shareModule() {
        return ModuleRegistry.getShareModule();
    }
}
