package com.iflytek.lab.util.async;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Lets callers call a listener that may be absent: getNonNull gives the listener itself, or, when
 * it is null, an object of the interface whose methods do nothing and return 0, false or null.
 */
public class AsyncProxy {

    @SuppressWarnings("unchecked")
    public static <T> T getNonNull(T target, Class<T> type) {
        if (target != null) {
            return target;
        }
        // A new proxy is built on each call with a null target. type must be an interface, or
        // newProxyInstance throws.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                Class<?> r = method.getReturnType();
                // The Object methods keep identity behaviour so the proxy can serve as a map key
                // and prints readably.
                if (method.getDeclaringClass() == Object.class) {
                    if ("equals".equals(method.getName())) return proxy == args[0];
                    if ("hashCode".equals(method.getName())) return System.identityHashCode(proxy);
                    if ("toString".equals(method.getName())) return "AsyncProxy(" + type.getName() + ")";
                }
                // Objects and void get null. Each primitive gets its zero, because null would
                // throw when unboxed to a primitive.
                if (!r.isPrimitive() || r == void.class) return null;
                if (r == boolean.class) return false;
                if (r == char.class) return (char) 0;
                if (r == byte.class) return (byte) 0;
                if (r == short.class) return (short) 0;
                if (r == int.class) return 0;
                if (r == long.class) return 0L;
                if (r == float.class) return 0f;
                return 0d;
            }
        });
    }
}
