/*
 * Tests for the single-note screen. Each test seeds the selected event's database with note n1 in
 * compass_items, pointing at an item through entity_table_name and entity_record_oid. It then
 * opens the screen with the shared Screens helpers. openNote waits until the note text shows or
 * the activity finishes, so one helper serves both found and missing notes. Edits and deletes are
 * checked against the database rows, not only the views.
 */
package com.pelnenix.bearing.client.eventguide.mynotes;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;
import com.pelnenix.bearing.widget.GuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.pelnenix.bearing.Screens.open;
import static com.pelnenix.bearing.Screens.selectEvent;
import static com.pelnenix.bearing.Screens.waitFor;
import static com.pelnenix.bearing.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    private SQLiteDatabase db;

    @Before
    public void noteOnAnItem() {
        // Selects the event with my_stuff_enabled set to 1 and keeps its database for seeding and
        // checking rows.
        db = selectEvent(", my_stuff_enabled", ", 1");
        db.execSQL("INSERT INTO achievements (oid, name) VALUES ('x1', 'Explorer')");
        // Note n1 points at achievement x1 by table name and oid, and its message is the text the
        // screen must show.
        db.execSQL("INSERT INTO compass_items (oid, entity_table_name, entity_record_oid, message) VALUES ('n1', 'achievements', 'x1', 'Bring a map')");
    }

    private BaseDrawerOrBottomNavActivity openNote(String oid) {
        BaseDrawerOrBottomNavActivity host = open("nx://myNote?oid=" + oid);
        // Finishing counts as done too, so a missing note does not make the wait fail.
        waitFor(() -> host.isFinishing() || "Bring a map".equals(text(host, R.id.cc_my_notes_text)));
        return host;
    }

    private static String text(BaseDrawerOrBottomNavActivity host, int id) {
        TextView view = host.findViewById(id);
        // A missing view yields null instead of throwing, so the waits can poll before the layout
        // exists.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void noteShowsItsTextAndItsItemWhichOpensTheItemDetail() {
        BaseDrawerOrBottomNavActivity host = openNote("n1");
        assertEquals("Explorer", text(host, R.id.cc_my_notes_context));

        host.findViewById(R.id.cc_my_notes_context).performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent detail = shadowOf(host).getNextStartedActivity();
        // The context row opens the item's detail url, built from the note's table name and oid.
        assertEquals("nx://detail?tableName=achievements&oid=x1", detail.getDataString());
    }

    @Test
    public void noteOnAPersonNamesThePerson() {
        db.execSQL("INSERT INTO attendees (oid, first_name, last_name) VALUES ('a1', 'Bea', 'Okafor')");
        // Repoints the note at attendee a1; the UPDATE has no WHERE, which is fine because n1 is
        // the only note.
        db.execSQL("UPDATE compass_items SET entity_table_name = 'attendees', entity_record_oid = 'a1'");
        // The person's name is first and last name joined by one space.
        assertEquals("Bea Okafor", text(openNote("n1"), R.id.cc_my_notes_context));
    }

    @Test
    public void noteOpensFromMyItemsInTheSideMenu() {
        GuideActivity guide = open("nx://eventGuide");
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView sections = guide.findViewById(R.id.navigation_drawer).findViewById(R.id.expandable_list);
        // Converts group 3, child 2 of the drawer list to a flat position and clicks it. The test
        // relies on that entry being My Items, and it must start the note url for n1.
        sections.performItemClick(null, sections.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 2)), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nx://myNote?oid=n1", shadowOf(guide).getNextStartedActivity().getDataString());
    }

    @Test
    public void editSavesTheNote() {
        BaseDrawerOrBottomNavActivity host = openNote("n1");
        // Waits until a view with the text Edit exists in the window before clicking it.
        waitFor(() -> withText(host.getWindow().getDecorView(), "Edit") != null);
        withText(host.getWindow().getDecorView(), "Edit").performClick();
        waitFor(() -> host.findViewById(R.id.edit_notes_text) != null);
        EditText editor = host.findViewById(R.id.edit_notes_text);
        assertEquals("Bring a map", editor.getText().toString());

        editor.setText("Bring two maps");
        host.findViewById(R.id.edit_notes_save).performClick();
        waitFor(() -> "Bring two maps".equals(text(host, R.id.cc_my_notes_text)));
        // The saved message must also reach the compass_items row, not only the shown text.
        assertEquals("Bring two maps", DatabaseUtils.stringForQuery(db, "SELECT message FROM compass_items WHERE oid = 'n1'", null));
    }

    @Test
    public void deleteAsksThenRemovesTheNoteAndCloses() {
        BaseDrawerOrBottomNavActivity host = openNote("n1");
        shadowOf(host).clickMenuItem(R.id.action_delete);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The row is still there while the dialog is open, so nothing is deleted before the user
        // confirms.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "compass_items"));

        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button the screen finishes, and the note row is gone.
        waitFor(host::isFinishing);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "compass_items"));
    }

    @Test
    public void missingNoteClosesTheScreen() {
        // No note has oid "gone", so the screen closes instead of showing text.
        assertTrue(openNote("gone").isFinishing());
    }
}
