/*
 * Keeps a name-to-module map and drives each module through its lifecycle: install or register,
 * start, harvest, stop, then unregister, which destroys it. The manager keeps two values that it
 * pushes into modules. One is the active flag from setActive. The other is the latest strategy
 * Bundle: running modules receive it at once, and any module receives it again when startModule
 * runs. Names are unique keys: registering an existing name is ignored instead of replacing the
 * module. The map is a plain HashMap with no locking, so iteration order is unspecified and the
 * methods don't guard against use from several threads at once.
 */
package com.iflytek.mobileapm.agent.facade;

import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.common.util.log.Logging;
import com.iflytek.mobileapm.agent.basemodule.AbsApmModule;
import com.iflytek.mobileapm.agent.basemodule.ApmModule;
import com.iflytek.mobileapm.agent.basemodule.HarvestResult;
import com.iflytek.mobileapm.agent.factory.ApmModuleFactory;
import com.iflytek.mobileapm.agent.keys.ApmAgentApi;
import com.iflytek.mobileapm.agent.strategy.StrategyListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 模块管理器<br>
 * 控制模块注册、删除、查询等接口
 * 
 * 
 */
public final class ModuleManager implements ApmAgentApi, StrategyListener {
	private static final String TAG = "mobileapm_ModuleManager";

	/**
	 * 已注册的模块
	 */
	private Map<String, AbsApmModule> modules;

	/**
	 * 策略内容
	 */
	private Bundle strategy;

	/**
	 * Agent处于活动状态
	 */
	private boolean active;

	/**
	 * Starts with an empty map and inactive state; the strategy stays null until updateStrategy is
	 * called.
	 */
	public ModuleManager() {
		this.modules = new HashMap<String, AbsApmModule>(4);
		this.active = false;
	}

	public final ApmModule getModule(String moduleName) {
		return modules.get(moduleName);
	}

	/**
	 * 获取模块
	 * 
	 * @param modulename
	 * @return
	 */
	private AbsApmModule findModule(String modulename) {
		return modules.get(modulename);
	}

	/**
	 * Skips empty names and names already present, so repeated installs are harmless. A name the
	 * factory cannot resolve yields null and is skipped without logging.
	 */
	public final void installModules(String... moduleNames) {
		for (String moduleName : moduleNames) {
			if (!TextUtils.isEmpty(moduleName) && modules.get(moduleName) == null) {
				AbsApmModule module = ApmModuleFactory
						.createModule(moduleName);
				if (module != null) {
					registerModule(moduleName, module);
					if (Logging.isDebugLogging())
						Logging.d(TAG, "install module <" + moduleName
								+ "> success!");
				}
			} else {
				if (Logging.isDebugLogging()) {
					String msg = null;
					if (TextUtils.isEmpty(moduleName))
						msg = "install module has null.";
					else
						msg = "<" + moduleName
								+ "> module had installed!";
					Logging.d(TAG, msg);
				}
			}
		}
	}

	/**
	 * Empty names are ignored silently. Only installed names reach unregisterModule, so the module
	 * is stopped if running and then destroyed.
	 */
	public final void uninstallModules(String... moduleNames) {
		for (String moduleName : moduleNames) {
			if (!TextUtils.isEmpty(moduleName)) {

				AbsApmModule module = modules.get(moduleName);
				if (module != null) {
					unregisterModule(moduleName);
					if (Logging.isDebugLogging())
						Logging.d(TAG, "<" + moduleName + "> module uninstall success!");

				} else {
					if (Logging.isDebugLogging())
						Logging.d(TAG, "<" + moduleName + "> module was not installed");
				}
			}
		}
	}

	/**
	 * 向Manager中注册模块,如果模块已经存在则不注册
	 * 
	 * @param modulename
	 *            模块名称
	 * @param module
	 *            模块实例对象
	 */
	public final void registerModule(String modulename, AbsApmModule module) {
		// The map entry is added before setModuleName, so the module carries the key it was stored
		// under. An empty name or a null module is a silent no-op.
		if (!TextUtils.isEmpty(modulename) && module != null) {
			if (modules.get(modulename) == null) {
				modules.put(modulename, module);
				module.setModuleName(modulename);
				if (Logging.isDebugLogging()) {
					Logging.d(TAG, "register module " + modulename
							+ " success!");
				}
			} else {
				if (Logging.isDebugLogging())
					Logging.d(TAG, "The module has been registered,module name is "
							+ modulename);
			}
		}
	}

	/**
	 * 卸载只某一个模块<br>
	 * 销毁该模块的所有资源,不再使用该模块前应该调用该方法
	 * 
	 * @param modulename
	 *            模块名称
	 */
	public final void unregisterModule(String modulename) {

		if (!TextUtils.isEmpty(modulename)) {
			// Removing from the map first means the module is unreachable through the manager
			// before stop and destroy run on it.
			AbsApmModule module = modules.remove(modulename);

			if (module != null) {
				if (module.isRunning()) {
					// 使已经运行的模块停止
					module.stop();
				}
				module.destroy();

				if (Logging.isDebugLogging()) {
					Logging.d(TAG, "unregister module " + modulename + " success!");
				}
			}
		}
	}

	public final void startModule(String modulename) {
		if (!TextUtils.isEmpty(modulename)) {
			AbsApmModule module = findModule(modulename);

			if (module != null) {
				// A module started before any strategy arrives runs without one. It receives the
				// strategy later through updateStrategy, but only if it is then running.
				if (strategy != null) {
					// 可能调用startModule时strategy为null
					module.updateStrategy(strategy);
				} else {
					Logging.d(TAG, "startModule " + "current apm strategy is null!");
				}
				module.setRunning(active);
				if (!module.isRunning()) {
					module.start();
					module.updateRunning(true);

					if (Logging.isDebugLogging())
						Logging.d(TAG, "start module " + modulename + " success!");

				} else {
					if (Logging.isDebugLogging())
						Logging.d(TAG, modulename + " is running");
				}

			} else {
				if (Logging.isDebugLogging())
					Logging.d(TAG, "can't find module " + modulename + ",and can't start it.");
			}
		}
	}

	/**
	 * startModule does not add or remove map entries, so iterating the live key set here is safe.
	 */
	public final void startAll() {

		Set<String> set = modules.keySet();
		if (!set.isEmpty()) {
			for (String name : set) {
				startModule(name);
			}
		}

	}

	/**
	 * A stopped module stays registered and can be started again by name; unregisterModule is what
	 * destroys it.
	 */
	public final void stopModule(String modulename) {

		if (!TextUtils.isEmpty(modulename)) {
			AbsApmModule module = findModule(modulename);

			if (module != null) {
				// updateRunning(false) only follows stop for running modules; stopped ones are left
				// untouched.
				if (module.isRunning()) {
					module.stop();
					module.updateRunning(false);

				} else {
					if (Logging.isDebugLogging())
						Logging.d(TAG, modulename + " is stopped!");
				}

			} else {
				if (Logging.isDebugLogging())
					Logging.d(TAG, "can't find module " + modulename + ",and can't stop it.");
			}
		}
	}

	/**
	 * Stops modules but keeps them registered. Unregistering would instead release them for good.
	 */
	public final void stopAll() {

		Set<String> set = modules.keySet();
		if (!set.isEmpty()) {
			for (String name : set) {
				stopModule(name);
			}
		}
	}

	/**
	 * 设置Agent活动状态并同步到所有模块
	 * 
	 * @param active
	 */
	public final void setActive(boolean active) {
		// Also remembered in the field, so modules started later are given the same flag in
		// startModule.
		this.active = active;
		if (!modules.isEmpty()) {
			Collection<AbsApmModule> values = modules.values();
			if (!values.isEmpty()) {
				for (AbsApmModule m : values) {
					if (m != null)
						m.setRunning(active);
				}
			}
		}
	}

	/**
	 * 向所有模块采集数据
	 * 
	 * @return
	 */
	public final List<HarvestResult> harvestData() {
		// Returns null when nothing is registered. With modules present the result is a list,
		// possibly empty.
		Collection<AbsApmModule> moduleSet = modules.values();
		if (moduleSet.isEmpty()) {
			return null;
		}

		List<HarvestResult> outputList = new LinkedList<HarvestResult>();

		for (AbsApmModule module : moduleSet) {
			Collection<HarvestResult> tempCol;
			// Modules that are not running are still harvested for cached data. An exception from
			// one module drops only that module's results. For example, if A returns two results,
			// B throws and C returns an empty collection, the output holds A's two results.
			try {
				if (!module.isRunning()) {
					if (Logging.isDebugLogging()) {
						Logging.d(TAG, module + " is not running,but you can harvest cache data!");
					}
				}
				tempCol = module.harvest();
			} catch (Exception ex) {
				if (Logging.isDebugLogging()) {
					Logging.e(TAG, " harvestData occur exception", ex);
				}
				tempCol = null;
			}

			if (tempCol != null && !tempCol.isEmpty()) {
				outputList.addAll(tempCol);
			}
		}
		return outputList;
	}

	/**
	 * 释放资源
	 */
	public final void unregisterAll() {
		if (!modules.isEmpty()) {
			// 复制一份名称，unregisterModule会从map中移除模块
			for (String key : new ArrayList<String>(modules.keySet())) {
				unregisterModule(key);
			}
			modules.clear();
		}
	}

	@Override
	public final void updateStrategy(Bundle strategy) {

		// Stored even when no module is running, so startModule can apply it later. Modules not
		// running now are skipped; a failure in one module is logged and the others still update.
		this.strategy = strategy;

		for (AbsApmModule module : modules.values()) {
			if (module.isRunning()) {
				try {
					module.updateStrategy(strategy);
				} catch (Exception ex) {
					if (Logging.isDebugLogging()) {
						Logging.e(TAG, "update module strategy error!", ex);
					}
				}
			}
		}
	}
}
