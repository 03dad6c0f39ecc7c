// Stand-in for the Huawei HMS SDK (not served): a pay result; the stand-in agent never hands one out.
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
}
