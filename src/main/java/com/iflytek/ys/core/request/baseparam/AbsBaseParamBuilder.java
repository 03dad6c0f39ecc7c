/*
 * Keeps one base-parameter object made by a subclass, fills it pair by pair through putKeyValue,
 * and hands that same object out from build.
 */
package com.iflytek.ys.core.request.baseparam;

/**
 * 将一组key-value build到baseParam中的构建器
 * @param <T>
 */
public abstract class AbsBaseParamBuilder<T> {
    private T mBase;

    public AbsBaseParamBuilder() {
        initBaseParam();
    }

    public AbsBaseParamBuilder<T> setParam(String key, String value) {
        putKeyValue(mBase, key, value);
        return this;
    }

    /**
     * This first runs from the constructor, before subclass fields are assigned, so subclasses
     * whose newBaseParam needs their own fields call it again.
     */
    protected final void initBaseParam() {
        mBase = newBaseParam();
    }

    protected abstract T newBaseParam();

    protected abstract void putKeyValue(T base, String key, String value);

    public T build() {
        return mBase;
    }
}
