/*
 * Robolectric test for app start-up. It checks that launching the application starts
 * FloatWindowService. It then checks that MainActivity's first pass through its lifecycle makes
 * the SDK post /api/active with the configured app id and key.
 */
package com.fensaria.handsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meltavio.sdk.library.widget.FloatWindowService;
import com.meltavio.standin.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private SdkServer server;

    @Before
    public void setUp() {
        // TestSupport.fresh resets shared state and returns the server that records each request
        // path and its parameters.
        server = TestSupport.fresh();
    }

    /** Job 1: the application starts the ball service; MainActivity's first resume activates the SDK. */
    @Test
    public void firstResumeInitialisesTheSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // The first service the application started during launch.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), service.getComponent().getClassName());

        // setup drives MainActivity through create, start and resume.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Activation is asynchronous, so the test waits until /api/active appears among the
        // recorded paths; assertTrue fails if it never does.
        assertTrue(TestSupport.idleUntil(() -> server.paths().contains("/api/active")));
        // lastParams holds the parameters of the most recent request to that path.
        assertEquals("10001", server.lastParams("/api/active").get("appid"));
        assertEquals("YOUR_APP_KEY", server.lastParams("/api/active").get("appkey"));
    }
}
