/*
 * Serializes a JSONObject body to UTF-8 bytes and parses response bytes back into a JSONObject,
 * logging both in debug mode. A null body yields null bytes.
 */
package com.iflytek.ys.core.request.abs;

import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

import org.json.JSONObject;

public abstract class AbsJsonRequest extends
		AbsWrapHeaderRequest<JSONObject, JSONObject, JSONObject> {

	@Override
	protected byte[] getReadyBytes(final JSONObject customParam)
			throws Exception {
		if (Logging.isDebugLogging()) {
			Logging.d(getTag(), "final request customParam = " + customParam);
		}
		return customParam != null ? StringUtils
				.getBytes(customParam.toString(), REQUEST_CHARSET) : null;
	}

	@Override
	protected JSONObject getFinalResult(byte[] readyData) throws Exception {
		// Text that is not a JSON object makes this constructor throw, which BaseRequest.onResult
		// reports as error "801710".
		JSONObject finalResult = new JSONObject(new String(readyData,
				REQUEST_CHARSET));
		if (Logging.isDebugLogging()) {
			Logging.d(getTag(), "result = " + finalResult);
		}
		return finalResult;
	}

}
