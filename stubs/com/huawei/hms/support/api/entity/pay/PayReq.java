// Stand-in for the Huawei HMS SDK (not served): the fields of a pay request.
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String productName;
    public String productDesc;
    public String merchantId;
    public String applicationID;
    public String amount;
    public String requestId;
    public String currency;
    public int sdkChannel;
    public String merchantName;
    public String serviceCatalog;
    public String url;
    public String sign;
}
