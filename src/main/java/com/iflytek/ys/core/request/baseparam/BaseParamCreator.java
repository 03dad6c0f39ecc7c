/*
 * Static factories that choose a base-parameter builder by format: JSON, XML, or one of two
 * protobuf variants. Both protobuf variants get their empty base object from the given IPBAbility
 * and fill it by reflection, one through setter methods and the other through fields.
 */
package com.iflytek.ys.core.request.baseparam;

import com.iflytek.ys.core.request.pbinterfaces.IPBAbility;
import com.iflytek.ys.core.util.xml.XmlElement;

import org.json.JSONObject;

/**
 * base 参数的构建器的创建对象
 */
public class BaseParamCreator {

	public static AbsBaseParamBuilder<JSONObject> newJsonBaseBuilder() {
		return new JsonBaseParamBuilder();
	}

	public static AbsBaseParamBuilder<XmlElement> newXmlBaseBuilder() {
		return new XmlBaseParamBuilder();
	}

	public static <T> AbsBaseParamBuilder<T> newPbBaseBuilder(IPBAbility<T, ?> pbAbility) {
		return new PbBaseParamBuilder<T>(pbAbility);
	}

	public static <T> AbsBaseParamBuilder<T> newNanoPbBaseBuilder(IPBAbility<T, ?> pbAbility) {
		return new NanoPbBaseParamBuilder<T>(pbAbility);
	}
}
