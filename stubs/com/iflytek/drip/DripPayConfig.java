// Stand-in for the DripPay billing SDK (not served): a plain stand-in that answers unpaid.
package com.iflytek.drip;

public class DripPayConfig {

    private final String wxAppId;
    private final String wxPartnerId;
    private final String qqAppId;
    private final String qqCallbackScheme;
    private final String qqBargainerId;
    private final boolean debugMode;

    private DripPayConfig(Builder builder) {
        wxAppId = builder.wxAppId;
        wxPartnerId = builder.wxPartnerId;
        qqAppId = builder.qqAppId;
        qqCallbackScheme = builder.qqCallbackScheme;
        qqBargainerId = builder.qqBargainerId;
        debugMode = builder.debugMode;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getWxPartnerId() {
        return wxPartnerId;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getQqCallbackScheme() {
        return qqCallbackScheme;
    }

    public String getQqBargainerId() {
        return qqBargainerId;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public static class Builder {
        private String wxAppId;
        private String wxPartnerId;
        private String qqAppId;
        private String qqCallbackScheme;
        private String qqBargainerId;
        private boolean debugMode;

        public Builder setWxAppId(String wxAppId) {
            this.wxAppId = wxAppId;
            return this;
        }

        public Builder setWxPartnerId(String wxPartnerId) {
            this.wxPartnerId = wxPartnerId;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public DripPayConfig build() {
            return new DripPayConfig(this);
        }
    }
}
