package com.alnedex.hmreader.app.rx;

/**
 * The result of a request made through RequestManager2.requestRx, under the name the voice
 * training api reads it by; the request observables emit this type.
 */
public class RxResult<T> extends ResultDto<T> {

    /**
     * errorType goes unchanged to ResultDto.
     */
    public RxResult(int errorType) {
        super(errorType);
    }
}
