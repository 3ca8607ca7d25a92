/*
 * Writes a show, three qualifiers and two leads through the shared ManagedObjectContext, saves
 * them, then simulates a new process by closing the backend, clearing the context singleton and
 * current show by reflection, and reloading every entity. It then checks that the restored show is
 * a new object with the same event number, that both leads come back, and that the lead with notes
 * keeps only its last qualifier selection.
 */
package com.dranovio.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Qualifier;
import com.dranovio.exhibitor.models.Show;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the app writes through ManagedObjectContext (a show, its leads, a lead's qualifiers)
 * is read back from the database after the cache is built anew, as at the app's next start.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void leadsAndQualifiersOfAShowAreReadBackAfterAReload() throws Exception {
        ManagedObjectContext moc = ManagedObjectContext.getInstance();
        Show show = Show.getShow(moc, 1234, "98765");
        moc.save();
        ExhibitorApp.setCurrentShow(show);
        Qualifier hot = qualifier(moc, show, 11, "Hot", 2);
        Qualifier budget = qualifier(moc, show, 12, "Has budget", 1);
        Qualifier later = qualifier(moc, show, 13, "Later", 3);

        Lead ada = Lead.getLead(moc, show, "B100", "Ada", "Lovelace", TimeUtils.now());
        ada.setNotes("Call back on Monday");
        ada.setSelectedQualifiers(Arrays.asList(hot, budget, later));
        // The second selection replaces the first, so "Later" must be absent after the reload.
        ada.setSelectedQualifiers(Arrays.asList(hot, budget));
        Lead.getLead(moc, show, "B200", "Bob", "Byrne", TimeUtils.now());
        // Saving before restart matters, since restart drops the in-memory cache and only saved
        // data can come back.
        moc.save();

        ManagedObjectContext fresh = restart();
        Show restored = ExhibitorApp.getCurrentShow();
        // A different instance proves the show was read from the database and not served from the
        // old cache.
        assertNotSame(show, restored);
        assertEquals(1234, restored.getEventNumber());
        assertEquals(2, fresh.findLeadsForShow(restored).size());

        // Only Ada had notes set, so the predicate should match exactly one lead.
        List<Lead> withNotes = fresh.findLeadsForShowThatMatchesPredicate(restored, "notes!=null");
        assertEquals(1, withNotes.size());
        Lead readBack = withNotes.get(0);
        assertEquals("B100", readBack.getBadgeNumber());
        assertEquals("Call back on Monday", readBack.getNotes());
        assertEquals(restored, readBack.getShow());
        List<String> names = new ArrayList<>();
        for (Qualifier qualifier : readBack.getQualifiersForLead()) {
            names.add(qualifier.getQualifierName());
        }
        // The expected order follows the qualifiers' sequence values (budget 1, hot 2), not the
        // order in which they were selected.
        assertEquals(Arrays.asList("Has budget", "Hot"), names);
    }

    private static Qualifier qualifier(ManagedObjectContext moc, Show show, int id, String name, int sequence) {
        Qualifier qualifier = Qualifier.getQualifier(moc, show, id);
        qualifier.setQualifierName(name);
        qualifier.setSequence(sequence);
        qualifier.setRecordDirty(true);
        moc.save();
        return qualifier;
    }

    /** A new process: the cache and current show dropped, then loaded as ExhibitorApp.onCreate does. */
    private static ManagedObjectContext restart() throws ReflectiveOperationException {
        ManagedObjectContext.getInstance().closeBackend();
        for (Field field : new Field[] {ManagedObjectContext.class.getDeclaredField("instance"),
                ExhibitorApp.class.getDeclaredField("currentShow")}) {
            field.setAccessible(true);
            // Both fields are static, so the target object is null; getInstance then builds a
            // fresh context.
            field.set(null, null);
        }
        ManagedObjectContext.getInstance().loadAllEntities();
        return ManagedObjectContext.getInstance();
    }
}
