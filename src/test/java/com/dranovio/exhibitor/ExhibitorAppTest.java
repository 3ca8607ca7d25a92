/*
 * Checks that the application object Robolectric builds from the manifest has already set the
 * service URL and host entry address from the servletURL string, set mocLoaded, and started the
 * sync scheduler by the time a test runs.
 */
package com.dranovio.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.sync.SyncScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the application class named in the manifest starts under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorAppTest {

    @Test
    public void startLoadsUrlsDataAndStartsTheSyncScheduler() {
        // The cast fails if the manifest names some other application class.
        ExhibitorApp app = (ExhibitorApp) org.robolectric.RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.servletURL), ServiceUrls.getInstance().getServletUri().toString());
        assertEquals(app.getString(R.string.servletURL), ExhibitorApp.getHostEntryAddress());
        assertTrue(app.mocLoaded);
        assertTrue(SyncScheduler.getInstance().isRunning());
    }
}
