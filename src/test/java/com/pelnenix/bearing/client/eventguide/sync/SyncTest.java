/*
 * Runs the aggregate sync against a local test hub and checks what it leaves in the databases. The
 * first test registers an observer on the events URI, syncs, and reads back an event's name, a
 * launch item and a per-event setting. It switches the selected event between reads because the
 * launch item and the setting are read for whichever event is selected. The second test points the
 * hub base URL at a port with nothing listening, and expects the sync to report failure and store
 * no events.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import android.database.ContentObserver;
import android.net.Uri;

import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.util.testing.CalabashHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import hub.HubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Test
    public void aggregateSyncBringsTheHubsEventsAndTheirTablesIntoTheDatabases() throws Exception {
        // The hub runs for this test only and is stopped in the finally block, even when an
        // assertion fails.
        HubServer hub = TestHub.start();
        try {
            final List<Uri> changes = new ArrayList<>();
            // Passing true also reports changes to URIs below the events URI. With a null handler,
            // onChange runs on the notifying thread, so no looper needs to be idled before the
            // check.
            RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(AppContentProvider.getEventsUri(), true,
                    new ContentObserver(null) {
                        @Override
                        public void onChange(boolean selfChange, Uri uri) {
                            changes.add(uri);
                        }
                    });

            assertTrue(SynchronizationClient.getInstance().sync(CalabashHelper.SYNC_AGGREGATE, null));

            assertFalse(changes.isEmpty());
            assertEquals("Harbor Summit 2026", SyncObject.findFirstByOid(Event.class, "evt-harbor").getName());
            // splashInterval is null for evt-nax and "1500" for evt-harbor, which shows that
            // setting reads follow the selected event.
            Event.setSelectedEvent("evt-nax");
            assertTrue(Event.isNAXEventSelected());
            assertTrue(LaunchItem.hasViewableItem("nx://fullTextSearch"));
            assertNull(EventSetting.settingValueForName("splashInterval"));
            Event.setSelectedEvent("evt-harbor");
            assertEquals("1500", EventSetting.settingValueForName("splashInterval"));
        } finally {
            hub.stop();
        }
    }

    @Test
    public void syncFailsAndWritesNothingWithoutAHub() throws Exception {
        // Binding port 0 lets the system pick a free port. Closing it at once leaves a port where
        // connections are refused.
        ServerSocket closedPort = new ServerSocket(0);
        closedPort.close();
        PreferencesHelper.setHubBaseUrl("http://localhost:" + closedPort.getLocalPort());

        assertFalse(SynchronizationClient.getInstance().sync(CalabashHelper.SYNC_AGGREGATE, null));
        // Null criteria here expects no Event rows at all.
        assertTrue(SyncObject.findByCriteria(Event.class, null, null).isEmpty());
    }
}
