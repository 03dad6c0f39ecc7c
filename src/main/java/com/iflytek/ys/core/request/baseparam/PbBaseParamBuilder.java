/*
 * Fills a protobuf base object from IPBAbility by calling, for each key, a setter that takes one
 * String argument and is named after the key, for example key appId calls setAppId(value).
 */
package com.iflytek.ys.core.request.baseparam;

import com.iflytek.ys.core.request.pbinterfaces.IPBAbility;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

/**
 * base参数构建器
 */
class PbBaseParamBuilder<T> extends AbsBaseParamBuilder<T> {
	public static final String SET_PREFIX = "set";
	private final IPBAbility<T, ?> mPbAbility;

	private static final String TAG = "PbBaseParamBuilder";

	PbBaseParamBuilder(IPBAbility<T, ?> pbAbility) {
		mPbAbility = pbAbility;
		// Re-creates the base object now that mPbAbility is set, because the superclass
		// constructor's call ran before this assignment.
		this.initBaseParam();
	}

	@Override
	protected T newBaseParam() {
		return mPbAbility !=null ? mPbAbility.newPbBaseRequest():null;
	}

	@Override
	protected void putKeyValue(T base, String key, String value) {
		// getDeclaredMethod finds only methods declared on the runtime class itself; a missing
		// setter throws, and the catch below logs it without setting anything.
		try {
			if(value == null) value = "";
			String name = getSetterName(key);// 按照约定获取设置属性方法名根据pb协议，setxxx
			if (name == null) {
				Logging.d(TAG, "putKeyValue()| name is null");
			} else {
				// 按照约定设置属性
				base.getClass().getDeclaredMethod(name, String.class).invoke(base, value);
			}
		} catch (Exception e) {
			Logging.d(TAG, "putKeyValue()| error happened", e);
		}
	}

	private static String getSetterName(String key) {
		String name = null;
		if (!StringUtils.isEmpty(key)) {
			char[] chars = null;
			// 按照pb的约定，set方法首字母大写
			chars = (PbBaseParamBuilder.SET_PREFIX + key).toCharArray();
			// Subtracts 32 from the key's first character, which turns an ASCII lowercase letter
			// into uppercase: "set"+"appId" gives setappId, and index 3 'a' (97) becomes 'A' (65),
			// giving setAppId. An empty key never gets here and yields null.
			chars[PbBaseParamBuilder.SET_PREFIX.length()] -= 32;
			name = String.valueOf(chars);
		}
		return name;
	}
}
