/*
 * Receives each crash record as a JSONObject; DripCrashHelper calls it from both of its upload
 * hooks.
 */
package com.alnedex.hmreader.app.biz.crash;

import org.json.JSONObject;

public interface CrashInfoListener {
    void onCrashInfo(JSONObject crashInfo);
}
