// Stand-in for the iFlytek Sunflower analytics SDK (not served): a plain stand-in that keeps events in memory and sends nothing.
package com.iflytek.sunflower.entity;

public class UserEntity {

    private String uId;
    private String uName;
    private String uNumber;
    private String utype;

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public void setUNumber(String uNumber) {
        this.uNumber = uNumber;
    }

    public void setUtype(String utype) {
        this.utype = utype;
    }
}
