package com.alnedex.hmreader.app.biz.abtest.bean;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * The experiment this install is in (tag) and the variables it sets.
 */
@Keep
public class ABTestInfo {
    public String tag;
    /**
     * Starts empty, not null. tag starts null.
     */
    public Map<String, String> map = new HashMap<>();
}
