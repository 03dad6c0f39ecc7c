package com.iflytek.ys.core.request.pbinterfaces;

/**
 * Factory for protobuf requests; BASE is the common header object and PARAM the per-service body.
 */
public interface IPBAbility<BASE, PARAM> {

    /**
     * 新建一个PBRequest请求
     *
     * @return IPBRequest
     */
    IPBRequest<BASE, PARAM> newPBRequest();

    /**
     * 新建一个PB BaseRequest
     *
     * @return PB BaseRequest
     */
    BASE newPbBaseRequest();
}
