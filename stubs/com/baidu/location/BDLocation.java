// Stand-in for the Baidu location SDK (a device service, not served): a location fix with the
// members the app reads. Plain stand-in, no positioning.
package com.baidu.location;

public class BDLocation {
    /** The fix failed on the server side. */
    public static final int TypeServerError = 167;

    private int locType = TypeServerError;
    private String province;
    private String city;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
