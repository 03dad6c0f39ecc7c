/*
 * Collects HTTP headers into a map through chained addHeader calls. Instances come only from
 * newBuilder, because the constructor is private.
 */
package com.iflytek.ys.core.request.header;

import com.iflytek.ys.core.util.common.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP headers 辅助类
 */
public class HeaderBuilder implements IHeaderBuilder, IHowBuild {

    private Map<String, String> mHeaderMap = new HashMap<String, String>();

    private HeaderBuilder() {
    }

    public static HeaderBuilder newBuilder() {
        return new HeaderBuilder();
    }

    @Override
    public HeaderBuilder addHeader(String key, String value) {

        // Pairs where StringUtils.isEmpty reports the key or the value empty are skipped without
        // notice. A repeated key replaces the earlier value, since HashMap.put overwrites.
        if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {

            mHeaderMap.put(key, value);
        }
        return this;
    }

    @Override
    public Map<String, String> getHeader() {
        // Returns the live map, not a copy, so later addHeader calls show up in maps already
        // handed out.
        return mHeaderMap;
    }
}
