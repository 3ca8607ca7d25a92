/*
 * Checks how a sectioned list adapter flattens two plain array adapters behind one header row
 * each, by asserting counts, items, header views, clickability and view types at chosen positions.
 */
package com.dranovio.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The appointment list's sectioned adapter: one header row before each section's items. */
@RunWith(RobolectricTestRunner.class)
public class PlainSectionedAdapterTest {

    @Test
    public void headersPrecedeEachSectionAndAreNotClickable() {
        Application context = RuntimeEnvironment.getApplication();
        // Header views show index:title, so the test can tell which section's header a position
        // produced.
        PlainSectionedAdapter adapter = new PlainSectionedAdapter() {
            @Override
            protected View getHeaderView(String title, int index, View convertView, ViewGroup parent) {
                TextView header = new TextView(context);
                header.setText(index + ":" + title);
                return header;
            }
        };
        adapter.addSection("Today", new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                Arrays.asList("a1", "a2")));
        adapter.addSection("Tomorrow", new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                Arrays.asList("b1", "b2", "b3")));

        // Two sections of 2 and 3 items plus one header each give 1+2+1+3 = 7 rows: 0 is Today,
        // 1-2 are the a items, 3 is Tomorrow and 4-6 are the b items.
        assertEquals(7, adapter.getCount());
        assertEquals("a2", adapter.getItem(2));
        assertEquals("b1", adapter.getItem(4));
        // Position 7 is past the end, so there is no item here and the view type below is -1.
        assertNull(adapter.getItem(7));
        assertEquals("1:Tomorrow", ((TextView) adapter.getView(3, null, null)).getText().toString());
        // Both header positions return items of the same class.
        assertSame(adapter.getItem(0).getClass(), adapter.getItem(3).getClass());
        assertFalse(adapter.isEnabled(3));
        assertTrue(adapter.isEnabled(6));
        // Three view types are expected, and position 6, the last row of the second section, has
        // type 2.
        assertEquals(3, adapter.getViewTypeCount());
        assertEquals(2, adapter.getItemViewType(6));
        assertEquals(-1, adapter.getItemViewType(7));
    }
}
