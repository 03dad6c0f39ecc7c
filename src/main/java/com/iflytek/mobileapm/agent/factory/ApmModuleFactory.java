/*
 * Builds monitoring modules by reflection from a fixed table that maps short names to class names.
 * A name missing from the table, a class absent at runtime, a class that cannot be created through
 * a no-argument constructor, or a class that is not an AbsApmModule all lead to null instead of an
 * exception. Callers such as ModuleManager treat null as "not installed".
 */
package com.iflytek.mobileapm.agent.factory;

import android.text.TextUtils;

import com.iflytek.common.util.log.Logging;
import com.iflytek.mobileapm.agent.basemodule.AbsApmModule;
import com.iflytek.mobileapm.agent.basemodule.ApmModule;
import com.iflytek.mobileapm.agent.keys.ApmAgentApi;

import java.util.HashMap;
import java.util.Map;

/**
 * application performance monitoring模块工厂
 * 
 */
public final class ApmModuleFactory implements ApmAgentApi {
	private static final String TAG = "mobileapm_ApmModuleFactory";

	/**
	 * 模块名称到模块实现类名的映射
	 */
	private static final Map<String, String> moduleClasses = new HashMap<String, String>(
			7);

	static {
		moduleClasses.put("mbd",
				"com.iflytek.mobileapm.agent.blockdetect.BlockApmModule");
		moduleClasses.put("mh",
				"com.iflytek.mobileapm.agent.netwatch.HttpApmModule");
		moduleClasses
				.put("mml",
						"com.iflytek.mobileapm.agent.memoryleak.MemoryLeakApmModule");
		moduleClasses
				.put("mmw",
						"com.iflytek.mobileapm.agent.memorywatch.MemoryWatchApmModule");
		moduleClasses
				.put("mmtc", "com.iflytek.mobileapm.agent.tracing.MtdApmModule");
		moduleClasses
				.put("msi",
						"com.iflytek.mobileapm.agent.strictmode.StrictModeApmModule");
		moduleClasses.put("mvi",
				"com.iflytek.mobileapm.agent.vitalsdata.VitalsApmModule");
	}

	/**
	 * 批量初始化模块
	 * 
	 * @param moduleNames
	 *            模块名称
	 */
	public static Map<String, ApmModule> createModules(String... moduleNames) {

		// Null or empty input returns null rather than an empty map. Otherwise only successfully
		// created modules are added, and a repeated name keeps the last instance created.
		Map<String, ApmModule> modules = null;
		if (moduleNames == null || moduleNames.length == 0) {
			return modules;
		}
		modules = new HashMap<String, ApmModule>(5);
		for (String moduleName : moduleNames) {
			AbsApmModule module = createModule(moduleName);
			if (module != null)
				modules.put(moduleName, module);
		}
		return modules;
	}

	/**
	 * 创建单个模块
	 * 
	 * @param moduleName
	 */
	public static AbsApmModule createModule(String moduleName) {
		AbsApmModule module = null;
		// An unknown or null name gives a null class name, which TextUtils.isEmpty treats as
		// empty, so no reflection is attempted.
		String moduleClassName = moduleClasses.get(moduleName);
		if (!TextUtils.isEmpty(moduleClassName)) {
			try {
				Class<?> moduleClass = Class.forName(moduleClassName);
				module = (AbsApmModule) moduleClass.newInstance();
			} catch (Exception e) {
				Logging.d(TAG, "can't not find module ", e);
			}
		}
		return module;
	}

}
