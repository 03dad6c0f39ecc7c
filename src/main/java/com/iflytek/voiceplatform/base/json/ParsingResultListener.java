/*
 * Adapts a ResultParser to JsonResultListener, so JsonRequestHelper can plug in parsing for each
 * request.
 */
package com.iflytek.voiceplatform.base.json;

import com.iflytek.ys.core.resultlistener.IActionResultListener;

import org.json.JSONObject;

class ParsingResultListener<Response> extends JsonResultListener<Response> {
    private final long requestId;
    private ResultParser<Response> parser;

    ParsingResultListener(long requestId, ResultParser<Response> parser, IActionResultListener<Response> listener) {
        super(listener);
        this.requestId = requestId;
        this.parser = parser;
    }

    @Override
    protected Response parseResult(JSONObject data) {
        // Without a parser, a successful reply still reaches the listener, with a null result.
        return parser != null ? parser.parse(data) : null;
    }
}
