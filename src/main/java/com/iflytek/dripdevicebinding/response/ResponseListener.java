/*
 * Callback contract that receives either a decoded push-bind protobuf response or an API gateway
 * exception.
 */
package com.iflytek.dripdevicebinding.response;

import com.iflytek.drip.apigateway.exception.ApiException;
import com.iflytek.dripdevicebinding.pb.nano.PushBindResponseProto;

public interface ResponseListener {
	void onResponse(PushBindResponseProto.PushBindResponse response);// 返回结果

	void onErrorResponse(ApiException e);// 抛出异常
}
