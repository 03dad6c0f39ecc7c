package com.alnedex.hmreader.app.biz.abtest.impl;

import android.app.Application;
import android.support.annotation.Keep;

import com.alnedex.hmreader.app.biz.abtest.IABTestModule;
import com.alnedex.hmreader.app.biz.abtest.bean.ABTestInfo;

/**
 * A/B test module, loaded by name through ModuleRegistry. Nothing in the app assigns an
 * experiment, so the install is in none: no tag and no variables.
 */
@Keep
public class ABTestModuleImpl implements IABTestModule {

    private ABTestInfo info;

    /**
     * Until init runs, info is null and queryAbTestInfo returns null.
     */
    @Override
    public void init(Application context) {
        info = new ABTestInfo();
    }

    @Override
    public ABTestInfo queryAbTestInfo() {
        return info;
    }

    @Override
    public String queryAbTestValue(String key) {
        // Covers a call before init, a map set to null and a null key.
        if (info == null || info.map == null || key == null) {
            return null;
        }
        return info.map.get(key);
    }
}
