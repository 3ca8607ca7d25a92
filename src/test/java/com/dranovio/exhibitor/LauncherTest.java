/*
 * Drives SplashActivity under Robolectric and checks which screen it asks to start next. With no
 * show set up it picks IntermediateActivity. Once TestShow has started its server and activated a
 * show, it picks DashboardActivity instead. The second test then builds that dashboard from the
 * splash screen's own intent and checks its tab count and first fragment.
 */
package com.dranovio.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher routes to the add-a-show screen without a show, and to the dashboard with one. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @After
    public void tearDown() {
        // Runs after both tests, including the one that never started a server, so a server from
        // one test does not carry into the next.
        TestShow.stopServer();
    }

    @Test
    public void withoutAShowOpensIntermediate() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records the started intent instead of opening the screen, so the test reads
        // the target class from it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntermediateActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withAnActivatedShowOpensDashboard() throws Exception {
        TestShow.startServer();
        TestShow.activate();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent, so any extras the splash screen put on it reach the
        // dashboard.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        TabLayout tabs = TestShow.findView(dashboard.getWindow().getDecorView(), TabLayout.class);
        assertEquals(6, tabs.getTabCount());
        // The first fragment in the manager is taken as the page the dashboard opens on.
        assertEquals(BadgeScanFragment.class, dashboard.getSupportFragmentManager().getFragments().get(0).getClass());
    }
}
