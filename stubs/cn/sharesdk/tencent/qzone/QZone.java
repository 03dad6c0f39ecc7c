// Stand-in for the ShareSDK (Mob, not served): the name of the QZone platform.
package cn.sharesdk.tencent.qzone;

public class QZone {

    public static final String NAME = "QZone";
}
