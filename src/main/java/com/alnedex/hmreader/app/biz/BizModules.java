package com.alnedex.hmreader.app.biz;

import com.alnedex.hmreader.app.biz.abtest.IABTestModule;

/**
 * The modules under the names part of the app asks for them by; ModuleRegistry holds them.
 */
public class BizModules {

    /**
     * Delegates to ModuleRegistry, so both names give the same module.
     */
    public static IABTestModule getABTestModule() {
        return ModuleRegistry.getABTestModule();
    }
}
