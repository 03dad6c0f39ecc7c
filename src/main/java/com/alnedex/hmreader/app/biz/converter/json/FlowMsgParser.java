/*
 * Builds a FlowMsg from the switch flags and the app and version fields of a JSON object, and
 * parse returns it as Object.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.biz.update.domain.FlowMsg;

import org.json.JSONObject;

public class FlowMsgParser extends AbstractParser {

    @Override
    public Object parse(JSONObject jsonObject) throws Exception {
        return parseFlowMsg(jsonObject);
    }

    public FlowMsg parseFlowMsg(JSONObject jsonObject) throws Exception {
        FlowMsg msg = new FlowMsg();
        // Every field except flowVersionCode uses a strict get call, so any single missing key
        // throws JSONException and no FlowMsg is produced.
        msg.setDownloadIsOpen(jsonObject.getInt("downloadIsOpen"));
        msg.setAlertIsOpen(jsonObject.getInt("alertIsOpen"));
        msg.setDownloadWordIsOpen(jsonObject.getInt("downloadWordIsOpen"));
        msg.setDownloadAudioIsOpen(jsonObject.getInt("downloadAudioIsOpen"));
        msg.setFlowAppId(jsonObject.getString("flowAppId"));
        msg.setFlowAppName(jsonObject.getString("flowAppName"));
        msg.setFlowAppSummary(jsonObject.getString("flowAppSummary"));
        msg.setFlowAppStoreId(jsonObject.getString("flowAppStoreId"));
        msg.setFlowAppPackageName(jsonObject.getString("flowAppPackageName"));
        msg.setFlowVersion(jsonObject.getString("flowVersion"));
        // flowVersionCode is the only optional field, and falls back to 0 when absent or
        // non-numeric.
        msg.setFlowVersionCode(jsonObject.optLong("flowVersionCode"));
        msg.setFlowVersionContent(jsonObject.getString("flowVersionContent"));
        msg.setFlowDeepLink(jsonObject.getString("flowDeepLink"));
        msg.setFlowVersionUrl(jsonObject.getString("flowVersionUrl"));
        return msg;
    }

}
