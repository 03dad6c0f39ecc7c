package host;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The Robolectric host has no native libraries to unpack: SoLoader is put in its test mode before
 * the application is created, so that HMApp's Fresco.initialize runs as on a device.
 */
public class NoNativeLibraries implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
    }
}
