// Stand-in for the QQ wallet pay SDK (not served; billing): a plain stand-in, the request is never paid.
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {

    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    public boolean checkParams() {
        return appId != null && serialNumber != null && tokenId != null && nonce != null && bargainorId != null
                && sig != null && timeStamp > 0;
    }
}
