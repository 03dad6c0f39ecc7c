package com.iflytek.statssdk.interfaces;

import java.util.List;
import java.util.Map;

/** Gets the server's parameters for the key it was added with, each entry a name-value map. */
public interface IConfigChangeListener {

    /**
     * The list is cast without checking, so its elements may not be Maps.
     */
    void onConfigChange(List<Map> configs);
}
