/*
 * Holds the status and description from the base node of an XML response. parseBase fills an
 * existing instance, and isSuccess then checks the status it read.
 */
package com.iflytek.ys.core.request.entities;

import com.iflytek.ys.core.util.xml.XmlElement;
import com.iflytek.ys.core.util.xml.XmlUtils;

/**
 * 数据接口 xml格式定义基本请求返回
 */
public class OSSPXMLBaseResult {
    private String mStatus;
    private String mDesc;

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    /**
     * Compares with "success" ignoring case, so "SUCCESS" also counts. A null status gives false.
     */
    public boolean isSuccess() {
        return "success".equalsIgnoreCase(mStatus);
    }

    /**
     * Reads the child values "status" and "descinfo" of baseNode into result. If either argument
     * is null, it does nothing and leaves earlier values in place.
     */
    public static void parseBase(OSSPXMLBaseResult result, XmlElement baseNode) {
        if(result == null || baseNode == null){
            return;
        }

        String status = XmlUtils.getSubValue(baseNode, XmlBaseNodeName.status);
        result.setStatus(status);
        String desc = XmlUtils.getSubValue(baseNode, XmlBaseNodeName.desc_info);
        result.setDesc(desc);

    }

    @Override
    public String toString() {
        return "OSSPXMLBaseResult{" +
                "mStatus='" + mStatus + '\'' +
                ", mDesc='" + mDesc + '\'' +
                '}';
    }
}
