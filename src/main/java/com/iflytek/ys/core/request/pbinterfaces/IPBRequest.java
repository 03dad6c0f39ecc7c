/*
 * A chainable builder that combines a base object and a parameter object, then serializes them to
 * bytes or printable text.
 */
package com.iflytek.ys.core.request.pbinterfaces;

public interface IPBRequest<BASE, PARAM> {

    IPBRequest<BASE, PARAM> setBase(BASE baseReq);

    IPBRequest<BASE, PARAM> setParam(PARAM paramReq);

    byte[] toByteArray();

    String toPrintable();

}
