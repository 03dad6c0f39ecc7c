package com.iflytek.lab.callback;

import com.iflytek.lab.exception.IflyException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Callback of one action: onStart, then onRawResponse and onResponse or onFailure, then onFinish.
 * Each step is empty here; callers override the ones they need.
 */
public abstract class ActionCallback<T> {

    /** The type given for T by the subclass, Object when none is given. */
    public Type getType() {
        Class<?> clazz = getClass();
        // Walks up to the class that extends ActionCallback directly, whose generic superclass
        // names T.
        while (clazz != null && clazz.getSuperclass() != ActionCallback.class) {
            clazz = clazz.getSuperclass();
        }
        Type superType = clazz == null ? null : clazz.getGenericSuperclass();
        // If a middle class passes T on (A<T> extends ActionCallback<T>, B extends A<String>),
        // this yields the variable T, not String.
        if (superType instanceof ParameterizedType) {
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    /** Whether T is a list, so that the data is read as an array. */
    public boolean isListType() {
        Type type = getType();
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        // List<Foo> has raw type List, a Collection, so this is true; a type variable is no Class,
        // so it gives false.
        return raw instanceof Class && Collection.class.isAssignableFrom((Class<?>) raw);
    }

    public void onStart() {
    }

    public void onRawResponse(String rawResponse) {
    }

    public void onResponse(T response) {
    }

    public void onFailure(IflyException exception) {
    }

    public void onFinish() {
    }
}
