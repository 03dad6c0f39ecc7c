// Stand-in for the ShareSDK (Mob, not served): share and third-party sign-in.
// Each platform it hands out has no client installed and no account; shares end cancelled and
// sign-in is cancelled, never faked as a success.
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
