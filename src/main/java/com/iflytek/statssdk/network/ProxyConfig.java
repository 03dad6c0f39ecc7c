package com.iflytek.statssdk.network;

/** The HTTP proxy the stats requests go through, with the Proxy-Authorization value it needs, if any. */
public final class ProxyConfig {

    public final String host;
    public final int port;
    /**
     * May be null when the proxy needs no Proxy-Authorization header.
     */
    public final String authorization;

    public ProxyConfig(String host, int port, String authorization) {
        this.host = host;
        this.port = port;
        this.authorization = authorization;
    }
}
