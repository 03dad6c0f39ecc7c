// Stand-in for the Huawei HMS SDK (not served): a signed-in Huawei account; the stand-in agent
// never hands one out.
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {
    private String displayName;
    private String openId;
    private String unionId;
    private String photoUrl;
    private int gender;

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getGender() {
        return gender;
    }
}
