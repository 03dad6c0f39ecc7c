/*
 * Routes calls from a WebView to components keyed by service name, where the name is a fully
 * qualified class name. exec uses a cached component or loads the class, creates it with its
 * no-argument constructor, initialises it and caches it. It then runs the action and returns the
 * result as JSON text. destroyAll destroys and drops every cached component, while addComponent
 * and removeComponent change the cache without calling init or destroy.
 */
package com.iflytek.voiceplatform.base.browser.component;

import android.content.Context;

import com.iflytek.voiceplatform.base.browser.WebViewComponentManager;
import com.iflytek.ys.core.util.log.Logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentManager {

    private static final String TAG = "ComponentsManager";

    private Context context;//上下文
    private ConcurrentHashMap<String, ChargeSupport> components = new ConcurrentHashMap<String, ChargeSupport>();//组件集合
    private WebViewComponentManager callback;//WebView控件

    /**
     * 构造函数。
     *
     * @param context
     * @param webViewEngine
     */
    public ComponentManager(Context context, WebViewComponentManager webViewEngine) {
        this.context = context;
        this.callback = webViewEngine;
    }

    /**
     * 通过命名空间来调用组件。
     *
     * @param serviceName
     * @param action
     * @param args
     * @return 返回标准格式的JSON对象
     */
    public String exec(final String serviceName, final String action, final String args) {
        Logging.i(TAG, "exec begin, serviceName and aciton is " + serviceName + " , " + action + " , args is " + args);
        ChargeSupport component = components.get(serviceName);
        if (component == null) {
            try {
                // Passing false defers the class's static initialiser until newInstance.
                // asSubclass throws when the class does not implement ChargeSupport. A missing
                // class, a bad type, a missing no-argument constructor or a failing init all
                // return {code:"Error",message:"Error"}, and nothing is cached.
                component = Class.forName(serviceName, false, ComponentManager.class.getClassLoader())
                        .asSubclass(ChargeSupport.class).newInstance();
                component.init(context, callback);
                components.put(serviceName, component);
            } catch (Exception e) {
                Logging.w(TAG, "exec fail", e);
                ComponentResult errorResult = new ComponentResult(ChargeSupport.ERROR, ChargeSupport.ERROR);
                return errorResult.toJson();
            }
        }

        ComponentResult componentResult = component.execute(action, args);
        String result;
        if (componentResult != null) {
            result = componentResult.toJson();
        } else {
            // A null result from the component yields this fixed text, which uses single quotes,
            // not the double-quoted form that toJson produces.
            result = "{ code: 'OK', message: 'OK' }";
        }

        Logging.i(TAG, "exec end, result is " + result);
        return result;
    }

    /**
     * 销毁所有组件。
     */
    public void destroyAll() {
        for (Map.Entry<String, ChargeSupport> entry : components.entrySet()) {
            entry.getValue().destroy();
        }
        components.clear();
    }

    /**
     * 移除指定的组件。
     *
     * @param serviceName
     */
    public void removeComponent(String serviceName) {
        // The removed component is not destroyed; destroying it is left to the caller.
        components.remove(serviceName);
    }

    /**
     * 增加组件。
     *
     * @param serviceName
     * @param component
     */
    public void addComponent(String serviceName, ChargeSupport component) {
        components.put(serviceName, component);
    }

    public ConcurrentHashMap<String, ChargeSupport> getComponents() {
        return components;
    }

}
