/*
 * Robolectric tests of the performance agent. Each test starts the agent with the module "mmtc"
 * under "mbd", times an instrumented method through MethodTraceMachine, and reads what the
 * controller harvested under "mmlog". The agent writes on its own writer thread, so each step
 * whose effect must be seen is followed by drainWriter, which returns once that thread has worked
 * through what was queued before it. tearDown releases the agent after every test and drains once
 * more, so a test's init never starts with a previous test's work still queued.
 */
package com.iflytek.mobileapm.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.iflytek.mobileapm.agent.basemodule.HarvestResult;
import com.iflytek.mobileapm.agent.control.ApmController;
import com.iflytek.mobileapm.agent.control.ApmThreads;
import com.iflytek.mobileapm.agent.keys.DataKeys;
import com.iflytek.mobileapm.agent.provider.ApmStrategyProvider;
import com.iflytek.mobileapm.agent.tracing.MethodTraceMachine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileApmAgentJobTest {

    /** Waits until the agent's writer thread has handled all that was posted to it. */
    private static void drainWriter() throws InterruptedException {
        // One count, released by the posted runnable once the writer's looper reaches it, which is
        // only after the messages already queued and due ahead of it.
        final CountDownLatch drained = new CountDownLatch(1);
        // Handler.post gives false when the writer's looper is quitting, so the wait is skipped
        // instead of timing out.
        boolean posted = ApmThreads.getWriterHandler().post(new Runnable() {
            @Override
            public void run() {
                drained.countDown();
            }
        });
        // A writer that release() has already stopped has nothing left to write.
        assertTrue(!posted || drained.await(30, TimeUnit.SECONDS));
    }

    private static JSONArray harvested(String key) {
        // Walks the harvest results in order and gives the first result whose key matches, as a
        // JSON array.
        for (HarvestResult result : ApmController.getInstance().getHarvestResults()) {
            if (key.equals(result.getHarvestKey())) {
                return result.asJsonArray();
            }
        }
        // Null when no result has that key, which is what the stopped-module test expects.
        return null;
    }

    @After
    public void tearDown() throws InterruptedException {
        // Release comes first, and draining after it lets whatever release queued on the writer
        // finish, or finds the writer already stopped.
        MobileApmAgent.release();
        drainWriter();
    }

    @Test
    public void monitorStartedAsHMAppDoesTimesInstrumentedMethods() throws Exception {
        // As HMApp starts the performance monitor.
        MobileApmAgent.init(RuntimeEnvironment.getApplication(), "mbd", "mmtc");
        MobileApmAgent.startApmModule("mbd", "mmtc");
        assertTrue(ApmController.getInstance().isInitialized());
        // Init and start queue work on the writer, and draining lets it finish before the first
        // timing.
        drainWriter();

        // Three timed calls of one method, each sleeping 5 ms between enter and exit. They are
        // expected to merge into one entry with c = 3, v at least 15 (3 × 5) and m at least 5.
        for (int i = 0; i < 3; i++) {
            MethodTraceMachine.enterMethod("com/example/Renderer#drawText");
            SystemClock.sleep(5);
            MethodTraceMachine.exitMethod();
        }
        drainWriter();

        JSONArray methods = harvested("mmlog");
        assertNotNull(methods);
        assertEquals(1, methods.length());
        JSONObject drawText = methods.getJSONObject(0);
        // The expected name turns "com/example/Renderer#drawText" into
        // "Method/com/example/Renderer/drawText": a "Method/" prefix, and the '#' becomes '/'.
        assertEquals("Method/com/example/Renderer/drawText", drawText.getString("k"));
        assertEquals(3, drawText.getInt("c"));
        assertTrue(drawText.getDouble("v") >= 15);
        assertTrue(drawText.getDouble("m") >= 5);
    }

    @Test
    public void strategyStoppingAModuleEndsItsTiming() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the strategy provider under the package name plus ".mobileapm.strategy", so
        // content-resolver calls on that authority reach a live ApmStrategyProvider.
        Robolectric.setupContentProvider(ApmStrategyProvider.class, app.getPackageName() + ".mobileapm.strategy");
        MobileApmAgent.init(app, "mbd", "mmtc");
        MobileApmAgent.startApmModule("mbd", "mmtc");
        drainWriter();

        Bundle strategy = new Bundle();
        strategy.putString(DataKeys.KEY_STOP_MODULES, "mmtc");
        MobileApmAgent.updateStrategy(strategy);
        // A drain waits only for what was queued before it, so the second one also covers anything
        // queued while the strategy update is being handled.
        drainWriter();
        drainWriter();

        MethodTraceMachine.enterMethod("com/example/Renderer#drawText");
        SystemClock.sleep(5);
        MethodTraceMachine.exitMethod();
        drainWriter();
        // With "mmtc" stopped, the timed call leaves no "mmlog" result at all, so harvested gives
        // null.
        assertNull(harvested("mmlog"));
    }
}
