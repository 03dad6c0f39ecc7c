package com.alnedex.hmreader.app.biz.abtest;

import com.alnedex.hmreader.app.biz.ModuleInitializer;
import com.alnedex.hmreader.app.biz.abtest.bean.ABTestInfo;

/**
 * A/B test module: the experiment this install is in and its variables.
 */
public interface IABTestModule extends ModuleInitializer {

    ABTestInfo queryAbTestInfo();

    /**
     * ABTestModuleImpl returns null for an unknown key or before init.
     */
    String queryAbTestValue(String key);
}
