/*
 * Holds a result code and message that are already rendered as JSON text. Strings are quoted and
 * escaped with JSONObject.quote, while numbers, booleans and JSON values are written as they are.
 * toJson joins them with unquoted keys; for example, new ComponentResult("OK", 3) gives
 * {code:"OK",message:3}.
 */
package com.iflytek.voiceplatform.base.browser.component;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComponentResult {

    /**
     * The defaults make the no-argument constructor produce {code:"OK",message:"OK"}.
     */
    private String code = JSONObject.quote(ChargeSupport.SUCCESS);
    private String message = JSONObject.quote(ChargeSupport.SUCCESS);

    public ComponentResult() {
    }

    public ComponentResult(String code, float value) {
        this.code = JSONObject.quote(code);
        // Numbers are written unquoted; for example, 1.5f becomes message:1.5.
        this.message = "" + value;
    }

    public ComponentResult(String code, int value) {
        this.code = JSONObject.quote(code);
        this.message = "" + value;
    }

    public ComponentResult(String code, String message) {
        this.code = JSONObject.quote(code);
        // Quoting escapes quotes and backslashes in the message, so a string value cannot break
        // the JSON text.
        this.message = JSONObject.quote(message);
    }

    public ComponentResult(String code, JSONArray value) {
        this.code = JSONObject.quote(code);
        this.message = value.toString();
    }

    public ComponentResult(String code, JSONObject value) {
        this.code = JSONObject.quote(code);
        this.message = value.toString();
    }

    public ComponentResult(String code, boolean value) {
        this.code = JSONObject.quote(code);
        this.message = "" + value;
    }

    public String toJson() {
        return "{code:" + code + "," + "message:" + message + "}";
    }
}
