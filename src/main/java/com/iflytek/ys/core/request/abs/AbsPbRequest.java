/*
 * Sends a subclass-serialized message and turns response bytes into the result type by calling
 * that type's static parseFrom(byte[]) through reflection. Serialization is left to subclasses via
 * toByteArray.
 */
package com.iflytek.ys.core.request.abs;

import java.lang.reflect.Method;

public abstract class AbsPbRequest<Param, WrappedParam, Result> extends
		AbsWrapHeaderRequest<Param, WrappedParam, Result> {

	private Class<Result> mResultClz = null;

	public AbsPbRequest(final Class<Result> resultClz) {
		this.mResultClz = resultClz;
	}

	@Override
	protected byte[] getReadyBytes(WrappedParam requestParam) throws Exception {
		return toByteArray(requestParam);
	}

	/**
	 * Protobuf中获取二进制字节流
	 * 
	 * @param param
	 * @return 序列化后的字节数组
	 */
	protected abstract byte[] toByteArray(WrappedParam param);

	@SuppressWarnings("unchecked")
	@Override
	protected Result getFinalResult(byte[] readyData) throws Exception {
		// Returning null here makes BaseRequest report error "801706" with "data is null".
		if (readyData == null || readyData.length == 0) {
			return null;
		}

		Result result = null;
		// With no result class given, the result is null and is reported the same way as an empty
		// response.
		if (mResultClz != null) {
			// getDeclaredMethod finds only a parseFrom(byte[]) declared on that class itself; if
			// there is none it throws NoSuchMethodException, which becomes error "801710".
			final Method parseFrom = mResultClz.getDeclaredMethod(
					"parseFrom", byte[].class);
			result = (Result) parseFrom.invoke(mResultClz, new Object[] { readyData });
		}

		return result;
	}

}
