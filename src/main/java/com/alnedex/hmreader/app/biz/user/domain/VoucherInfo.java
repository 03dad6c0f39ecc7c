/*
 * Data holder for one voucher: public fields for its source, type, content, book-token amount,
 * validity window, expiry flag and scope, with a no-arg constructor, a constructor that fills
 * every field, and a toString over all of them.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

@Keep
public class VoucherInfo {

    public static final int DISABLE_SKIP = 0;
    public static final int ENABLE_SKIP = 1;

    public int typeVoucher;
    public String source;
    public int type;
    public String content;
    public int avlBookToken;
    /**
     * beginTime and endTime are boxed Long values, so they can be null, while the int fields
     * default to 0.
     */
    public Long beginTime;
    public Long endTime;
    public int expireFlag;
    public int scopeId;
    public String scope;
    public int skipType;

    public VoucherInfo() {
    }

    /**
     * The parameter order differs from the field order: typeVoucher is the eighth parameter here
     * although it is the first field, so check positions when calling.
     */
    public VoucherInfo(String source, int type, String content, int avlBookToken, Long beginTime,
                       Long endTime, int expireFlag, int typeVoucher, int scopeId, String scope, int skipType) {
        this.source = source;
        this.type = type;
        this.content = content;
        this.avlBookToken = avlBookToken;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.expireFlag = expireFlag;
        this.typeVoucher = typeVoucher;
        this.scopeId = scopeId;
        this.scope = scope;
        this.skipType = skipType;
    }

    @Override
    public String toString() {
        return "VoucherInfo{" +
                "typeVoucher=" + typeVoucher +
                ", source='" + source + '\'' +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", avlBookToken=" + avlBookToken +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", expireFlag=" + expireFlag +
                ", scopeId=" + scopeId +
                ", scope='" + scope + '\'' +
                ", skipType=" + skipType +
                '}';
    }
}
