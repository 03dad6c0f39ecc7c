/*
 * Protobuf request that gets its protobuf request object from the IPBAbility it was given. Its
 * command, tag and base parameter are stored through IRequestConfig and exposed by the overridden
 * getters.
 */
package com.iflytek.ys.core.request.chain;

import com.iflytek.ys.core.request.CommonOSSPProtoRequest;
import com.iflytek.ys.core.request.chain.interfaces.IRequestAction;
import com.iflytek.ys.core.request.chain.interfaces.IRequestConfig;
import com.iflytek.ys.core.request.pbinterfaces.IPBAbility;
import com.iflytek.ys.core.request.pbinterfaces.IPBRequest;

final class SimpleProtoRequest<BASE, PARAM, RESULT> extends CommonOSSPProtoRequest<BASE, PARAM, RESULT>
        implements IRequestAction<PARAM> ,IRequestConfig<BASE, PARAM, IPBRequest<BASE, PARAM>, RESULT> {
    private String mCmd = "";
    private BASE mBaseParam;
    private String mTag = "SimpleProtoRequest";
    private IPBAbility<BASE, PARAM> mPBAbility;

    @Override
    protected IPBRequest<BASE, PARAM> newPBRequest() {
        return mPBAbility.newPBRequest();
    }

    SimpleProtoRequest(Class<RESULT> resultClass, IPBAbility<BASE, PARAM> pbAbility) {
        super(resultClass);

        mPBAbility = pbAbility;
    }

    @Override
    public void setCmd(String cmd) {
        // Null command and tag are ignored, so the empty command and the default tag stay in
        // place.
        if (cmd != null) {
            mCmd = cmd;
        }
    }

    @Override
    public void setTag(String tag) {
        if (tag != null) {
            mTag = tag;
        }
    }

    @Override
    public String getCmd() {
        return mCmd;
    }

    @Override
    protected String getTag() {
        return mTag;
    }

    @Override
    public void setBaseParam(BASE baseParam) {
        // Stored as given; getBaseParam returns null until this is called.
        mBaseParam = baseParam;
    }

    @Override
    public BASE getBaseParam() {
        return mBaseParam;
    }
}
