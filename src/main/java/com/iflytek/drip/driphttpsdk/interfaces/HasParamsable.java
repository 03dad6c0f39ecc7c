package com.iflytek.drip.driphttpsdk.interfaces;

/** A request builder that carries query parameters. */
public interface HasParamsable {
}
