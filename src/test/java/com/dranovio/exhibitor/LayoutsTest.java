/*
 * Inflates each file under src/main/res/layout with the app theme, looking up its R.layout id by
 * reflection. Any view class or style a layout cannot resolve fails the test, and the failure
 * carries the layout's name.
 */
package com.dranovio.exhibitor;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Every layout the code uses inflates, with the app's and the libraries' views it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A relative path, so the result depends on the working directory; list() returns null
        // when the folder is not found, which the assert below catches.
        String[] files = new File("src/main/res/layout").list();
        assertNotNull(files);
        for (String file : files) {
            String name = file.replace(".xml", "");
            try {
                // A file with no matching R.layout field throws NoSuchFieldException, which the
                // test method passes on.
                int id = (Integer) R.layout.class.getField(name).get(null);
                assertNotNull(inflater.inflate(id, new FrameLayout(context), false));
            } catch (RuntimeException e) {
                // Inflation errors are wrapped so the failure names the layout that broke.
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
