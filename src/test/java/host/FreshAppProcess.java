package host;

import com.facebook.soloader.SoLoader;
import com.squareup.leakcanary.internal.LeakCanaryInternals;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each test starts the app as a new process on a device without native libraries, before the
 * application is created: SoLoader is put in its test mode (there is nothing to unpack, so that
 * HMApp's Fresco.initialize runs as on a device), and LeakCanary, whose install is once per
 * process, forgets the watcher of the test before.
 */
public class FreshAppProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // This must run before HMApp is created, so that Fresco.initialize finds SoLoader already
        // in test mode.
        SoLoader.setInTestMode();
        LeakCanaryInternals.installedRefWatcher = null;
    }
}
