/*
 * Fills a nanopb base object obtained from IPBAbility by writing each value into the field
 * declared under the key's exact name.
 */
package com.iflytek.ys.core.request.baseparam;

import com.iflytek.ys.core.request.pbinterfaces.IPBAbility;
import com.iflytek.ys.core.util.log.Logging;

/**
 * nanopb base参数构建器
 * @param <T>
 */
class NanoPbBaseParamBuilder<T> extends AbsBaseParamBuilder<T> {
    private final IPBAbility<T, ?> mPbAbility;

    private static final String TAG = "NanoPbBaseParamBuilder";

    NanoPbBaseParamBuilder(IPBAbility<T, ?> pbAbility) {
        mPbAbility = pbAbility;
        // The superclass constructor's call ran while mPbAbility was still null and so stored
        // null; the base object is created again here.
        this.initBaseParam();
    }

    @Override
    protected T newBaseParam() {
        return mPbAbility !=null ? mPbAbility.newPbBaseRequest():null;
    }

    @Override
    protected void putKeyValue(T base, String key, String value) {
        // Any reflection failure, such as no field with that name, is caught below and only
        // logged, leaving the base object unchanged.
        try {
            if(value == null) value = "";
            if (key == null) {
                Logging.d(TAG, "putKeyValue()| name is null");
            } else {
                // 按照约定设置属性
                base.getClass().getDeclaredField(key).set(base, value);
            }
        } catch (Exception e) {
            Logging.d(TAG, "putKeyValue()| error happened", e);
        }
    }
}
