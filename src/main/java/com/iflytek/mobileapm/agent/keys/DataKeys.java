/*
 * Short string keys for strategy Bundle entries. ApmController reads KEY_STOP_MODULES and
 * KEY_START_MODULES as comma-separated module name lists.
 */
package com.iflytek.mobileapm.agent.keys;

public interface DataKeys {
    String KEY_BLOCK_INFO = "kbea";
    String KEY_BLOCK_RATE_INFO = "klmmt";
    String KEY_BARM_INFO = "klwmt";
    String KEY_HTTP_PERFORMANCE = "klhp";
    String KEY_HTTP_TRANSACTION_FILTER = "khtm";
    String KEY_STOP_MODULES = "ktim";
    String KEY_START_MODULES = "ktum";
}
