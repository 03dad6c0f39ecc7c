/*
 * Builds an ErrorType from one JSON object with its id, tip and numeric type, and parse returns it
 * as Object.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.biz.book.domain.ErrorType;

import org.json.JSONObject;

public class ErrorTypeParser extends AbstractParser {

    @Override
    public Object parse(JSONObject jo) throws Exception {
        return parseErrorType(jo);
    }

    public ErrorType parseErrorType(JSONObject jo) throws Exception {
        ErrorType errorType = new ErrorType();
        errorType.setId(jo.optString("id"));
        errorType.setTip(jo.optString("tip"));
        errorType.setType(jo.optInt("type"));
        // The boolean "label" key sets the other flag, and is false when absent.
        errorType.setOther(jo.optBoolean("label"));
        return errorType;
    }

}
