/*
 * Holds the latest operation-position list in a static volatile field, so every thread sees the
 * newest reference. It starts null and keeps whatever list reference is passed in.
 */
package com.alnedex.hmreader.app.biz.oppact.memcache;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.oppact.domain.Opp;

import java.util.List;

/**
 * 内存缓存，同步运营位数据至本地内存
 */
public class OppMemoryCache {
    private static volatile List<Opp> opps;

    public static List<Opp> getOpps() {
        Logging.d("IOppModule", "从内存缓存中获取运营位数据");
        return opps;
    }

    public static void setOpps(List<Opp> opps) {
        Logging.d("IOppModule", "更新内存缓存中的运营位数据");
        OppMemoryCache.opps = opps;
    }
}
