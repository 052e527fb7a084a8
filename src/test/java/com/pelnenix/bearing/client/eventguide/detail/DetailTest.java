package com.pelnenix.bearing.client.eventguide.detail;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.Screens;
import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.attendeepicker.AttendeePickerActivity;
import com.pelnenix.bearing.client.eventguide.dialog.AccessDialog;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleFilterActivity;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleFilterItemFragment;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;
import com.pelnenix.bearing.widget.GuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import hub.HubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed size keeps layout the same from run to run, which matters because assertions read list
 * children by position and only rows laid out on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class DetailTest
{
    private HubServer hub;

    @Before
    public void setUp() throws Exception
    {
        hub = TestHub.start();
        // Every test relies on the evt-harbor data this serves, such as spk-1, spk-2, custom-1,
        // appt-2, att-2 and the three pickable attendees.
        TestHub.syncAndSelect("evt-harbor");
    }

    @After
    public void tearDown()
    {
        hub.stop();
    }

    /**
     * Polls at most 300 times, each advancing the main looper 20 ms and sleeping 10 ms of real
     * time for work on other threads, so it gives up after about 6 s of looper time. The final
     * assert then fails with a clear message instead of a later assertion reading a half-loaded
     * screen.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("screen did not settle", done.getAsBoolean());
    }

    /**
     * Collects text depth-first in child order, one line per visible TextView; a hidden view drops
     * its whole subtree and a TextView ends the descent. A row with a visible title and date gives
     * 'Lunch with Bea\n2026-06-02 12:30\n'.
     */
    private static String texts(View view)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return "";
        }
        if (view instanceof TextView)
        {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        // Putting instanceof in the loop condition makes a view that is neither TextView nor
        // ViewGroup yield an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static String screen(Activity activity)
    {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Always hosts the intent in BaseDrawerOrBottomNavActivity, whatever component a started
     * intent names.
     */
    private static FragmentActivity open(Intent intent)
    {
        return Robolectric.buildActivity(BaseDrawerOrBottomNavActivity.class, intent).setup().get();
    }

    private static Intent intent(String url)
    {
        return new IntentBuilder().buildBaseActivityIntentFromNxUrl(RuntimeEnvironment.getApplication(), url);
    }

    /**
     * Clicks the first laid-out row whose text begins with the given string; only rows currently
     * attached as children are searched, so a row scrolled out of view is reported missing.
     */
    private static void tapRow(RecyclerView list, String text)
    {
        for (int i = 0; i < list.getChildCount(); i++)
        {
            if (texts(list.getChildAt(i)).startsWith(text))
            {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Idles first so a just-shown dialog fragment has its dialog, and again afterwards so the
     * click's effects run before the caller checks them; a missing tag fails with a
     * NullPointerException.
     */
    private static void clickDialogButton(FragmentManager fragments, String tag, int button)
    {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ((DialogFragment) fragments.findFragmentByTag(tag)).getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customAppointmentShowsItsSectionsAndIsDeletedAfterConfirm() throws Exception
    {
        // a schedule item's nx://detail url opens the appointment screen
        FragmentActivity from = open(intent("nx://detail?tableName=speakers&oid=spk-1"));
        // spk-1's screen only supplies a context for the access handler; the intent it starts is
        // opened next.
        AccessHandler.get(from).handleAccessToView("nx://detail?tableName=schedule_items&oid=custom-1", null);
        FragmentActivity detail = open(shadowOf(from).getNextStartedActivity());
        settle(() -> screen(detail).contains("Pier cafe"));
        assertEquals("Lunch with Bea", detail.getTitle().toString());
        // custom-1 has a requester and attendees but no description, so those two sections appear
        // in this order and Description is left out.
        assertTrue(screen(detail).contains("Requested by\nAlex Rivera\nAttendees\nBea Okafor PhD\n"));
        assertFalse(screen(detail).contains("Description"));

        shadowOf(detail).clickMenuItem(R.id.action_delete);
        // The delete goes through only after the positive button of the dialog tagged alertDialog;
        // then the activity finishes and the row is gone from the local database.
        clickDialogButton(detail.getSupportFragmentManager(), "alertDialog", AlertDialog.BUTTON_POSITIVE);
        settle(detail::isFinishing);
        assertNull(SyncObject.findFirstByOid(ScheduleItem.class, "custom-1"));
    }

    @Test
    public void hubAppointmentHidesAttendeesFromOthersInOtherModeAndCannotBeEdited() throws Exception
    {
        // evt-harbor's appointment mode is "other"; the user is not among appt-2's requesters
        AppSetting.saveSettingValueForName("true", "ext_appts_option");
        FragmentActivity detail = open(intent("nx://appointmentDetail?oid=appt-2"));
        settle(() -> screen(detail).contains("Supplier visit"));
        assertTrue(screen(detail).contains("Description\nTour of the new cold-storage hall.\nRequested by\nBea Okafor PhD\n"));
        assertFalse(screen(detail).contains("Attendees"));
        // An empty menu is handed straight to the content fragment, so a size of 0 shows it adds
        // no items at all for this appointment.
        Menu menu = new PopupMenu(detail, null).getMenu();
        detail.getSupportFragmentManager().findFragmentById(R.id.content_frame).onCreateOptionsMenu(menu, detail.getMenuInflater());
        assertEquals(0, menu.size());
    }

    @Test
    public void editingAnAppointmentSavesTheFormAndReloadsTheDetail() throws Exception
    {
        FragmentActivity detail = open(intent("nx://appointmentDetail?oid=custom-1"));
        settle(() -> screen(detail).contains("Pier cafe"));
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        // The edit form is started for a result; its intent is used both to open the form and to
        // return the form's result to the detail.
        Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;

        FragmentActivity form = open(editIntent);
        EditText name = form.findViewById(R.id.edit_schedule_item_name);
        // The form fills in the existing item after it opens, so the name is awaited before it is
        // overwritten.
        settle(() -> name.getText().toString().equals("Lunch with Bea"));
        name.setText("Lunch with Bea and Chen");
        form.findViewById(R.id.edit_schedule_item_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form must return itemStatusKey 2; the -1 default would show only if the extra were
        // absent.
        assertEquals(2, shadowOf(form).getResultIntent().getIntExtra("itemStatusKey", -1));

        // Returning the result to the detail must make it reload and show the new name.
        shadowOf(detail).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        settle(() -> screen(detail).contains("Lunch with Bea and Chen"));
    }

    @Test
    public void newScheduleItemNeedsATitleAndIsSavedWithTheInviteesPicked() throws Exception
    {
        FragmentActivity form = open(intent("nx://editScheduleItem"));
        assertEquals("New schedule item", form.getTitle().toString());
        EditText name = form.findViewById(R.id.edit_schedule_item_name);
        // Saving with an empty title keeps the form open and sets the error on the name field.
        form.findViewById(R.id.edit_schedule_item_save).performClick();
        assertFalse(form.isFinishing());
        assertEquals("A title is required", name.getError().toString());

        name.setText("Dock walk");
        ((EditText) form.findViewById(R.id.edit_schedule_item_location)).setText("Pier 4");
        form.findViewById(R.id.edit_schedule_item_pick_invitees).performClick();
        Intent pickIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        AttendeePickerActivity picker = Robolectric.buildActivity(AttendeePickerActivity.class, pickIntent).setup().get();
        ListView attendees = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The picker fills its list after it opens; waiting for all three rows makes sure position
        // 2 exists before it is clicked.
        settle(() -> attendees.getCount() == 3);
        attendees.performItemClick(null, 2, 0); // Chen Wu
        // Clicking the item with id Menu.FIRST sets the picker's result intent, which is then
        // passed to the form as the picker's answer.
        shadowOf(picker).clickMenuItem(Menu.FIRST);
        shadowOf(form).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Chen Wu", ((TextView) form.findViewById(R.id.edit_schedule_item_invitees)).getText().toString());

        form.findViewById(R.id.edit_schedule_item_save).performClick();
        assertTrue(form.isFinishing());
        // The saved row holds the picked att-3 as attendee and user-1 as requester, though the
        // form never set a requester.
        List<ScheduleItem> saved = SyncObject.findByCriteria(ScheduleItem.class, "name = ?", new String[]{"Dock walk"});
        assertEquals("Pier 4", saved.get(0).getLocation());
        assertEquals("[att-3]", saved.get(0).getAttendeeOids().toString());
        assertEquals("[user-1]", saved.get(0).getRequesterOids().toString());
    }

    @Test
    public void itemDetailShowsItsRowReloadsWhenItChangesAndOffersLoginOnceBeforeNotes() throws Exception
    {
        FragmentActivity detail = open(intent("nx://detail?tableName=speakers&oid=spk-2"));
        FragmentManager fragments = detail.getSupportFragmentManager();
        settle(() -> screen(detail).contains("Eli Park"));
        assertEquals("Eli Park", detail.getTitle().toString());

        ContentValues changed = new ContentValues();
        changed.put("name", "Eli Park-Kim");
        // Updating spk-2 through EventContentProvider's row uri changes the data under the open
        // screen; the detail must reload and show the new name without being reopened.
        detail.getContentResolver().update(EventContentProvider.buildEntityUri(null, "speakers").appendPath("spk-2").build(), changed, null, null);
        settle(() -> screen(detail).contains("Eli Park-Kim"));

        shadowOf(detail).clickMenuItem(R.id.action_notes);
        // The first notes tap shows an optional login dialog; declining it still opens the notes
        // editor for this row's oid and table.
        clickDialogButton(fragments, "optionalLoginDialog", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("spk-2", fragments.findFragmentByTag("edit_notes_fragment_tag").getArguments().getString("oid"));
        assertEquals("speakers", fragments.findFragmentByTag("edit_notes_fragment_tag").getArguments().getString("tableName"));

        fragments.popBackStackImmediate();
        // The second tap goes straight to notes, so the optional login is offered only once.
        shadowOf(detail).clickMenuItem(R.id.action_notes);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentByTag("edit_notes_fragment_tag").isAdded());
        assertNull(fragments.findFragmentByTag("optionalLoginDialog"));

        // photos need a login: the access handler asks for it and nothing opens
        fragments.popBackStackImmediate();
        shadowOf(detail).clickMenuItem(R.id.action_photos);
        shadowOf(Looper.getMainLooper()).idle();
        // The access dialog uses the alertDialog tag; while it is shown no activity may start.
        assertTrue(fragments.findFragmentByTag("alertDialog") instanceof AccessDialog);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void guidesScheduleButtonListsTheItemsFiltersThemAndOpensTheTappedAppointment() throws Exception
    {
        // Opens the guide directly, then follows the intent its first launcher button starts into
        // the drawer host.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent("nx://eventGuide")).setup().get();
        ViewGroup buttons = guide.findViewById(R.id.cc_event_guide_launcher_button_area);
        settle(() -> buttons.getChildCount() > 0);
        buttons.getChildAt(0).performClick(); // Schedule
        shadowOf(Looper.getMainLooper()).idle();
        FragmentActivity schedule = open(shadowOf(guide).getNextStartedActivity());
        RecyclerView list = schedule.findViewById(R.id.recycler_list);
        // Each item contributes its title then its start time, and all three items are listed.
        settle(() -> texts(list).equals("Partnership review\n2026-06-02 10:00\nLunch with Bea\n2026-06-02 12:30\nSupplier visit\n2026-06-03 09:00\n"));

        // the filter's answer, bookmarked items and the user's own, becomes the list's filter
        shadowOf(schedule).clickMenuItem(R.id.action_filter);
        Intent filter = shadowOf(schedule).getNextStartedActivityForResult().intent;
        assertEquals("nx://scheduleFilter", filter.getDataString());
        // A filter url is returned directly instead of driving the filter screen; the list must
        // then drop Supplier visit.
        shadowOf(schedule).receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("filterQueryString", "nx://schedule?bookmarked=true"));
        settle(() -> texts(list).equals("Partnership review\n2026-06-02 10:00\nLunch with Bea\n2026-06-02 12:30\n"));

        // Tapping a row starts the appointment detail, which is opened here from the started
        // intent.
        tapRow(list, "Partnership review");
        FragmentActivity detail = open(shadowOf(schedule).getNextStartedActivity());
        settle(() -> screen(detail).contains("Meeting room 3"));
        assertEquals("Partnership review", detail.getTitle().toString());
    }

    @Test
    public void attendeeDetailOpensAddAndExportContact() throws Exception
    {
        // Logs in with hub tokens before the attendee detail opens.
        new AuthenticationHelper().loginCompleteWithTokens(Screens.hubTokens().toString(), "evt-harbor");
        FragmentActivity detail = open(intent("nx://detail?tableName=attendees&oid=att-2"));
        settle(() -> screen(detail).contains("Bea Okafor"));
        shadowOf(detail).clickMenuItem(R.id.action_add_contact);
        shadowOf(Looper.getMainLooper()).idle();
        // The attendee's name is percent-encoded in the url, its space becoming %20.
        assertEquals("nx://addContact?contactableTableName=attendees&attendeeOid=att-2&attendeeName=Bea%20Okafor", shadowOf(detail).getNextStartedActivity().getDataString());

        // A contacts row pointing at att-2 gives the export item a contact; its oid c9 is the one
        // the export url carries.
        SyncObject.getDatabase(DBContext.DBContextType.EVENT).execSQL("INSERT INTO contacts (oid, contactable_table_name, contactable_oid) VALUES ('c9', 'attendees', 'att-2')");
        shadowOf(detail).clickMenuItem(R.id.action_export_contact);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nx://exportContact?oid=c9", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void scheduleFilterCategoriesAndItemsMakeTheFilterHandedBackToTheSchedule() throws Exception
    {
        // Opened with a track_oid filter, the category list includes Logistics, which clear-all
        // then removes; the final url carries no track_oid.
        ScheduleFilterActivity filter = Robolectric.buildActivity(ScheduleFilterActivity.class, intent("nx://scheduleFilter?track_oid=trk-1")).setup().get();
        RecyclerView categories = filter.findViewById(R.id.category_list);
        settle(() -> texts(categories).equals("Bookmarked\nSpeakers\nTracks\nLogistics\nTags\n"));
        filter.findViewById(R.id.schedule_filter_clear_all).performClick();
        settle(() -> texts(categories).equals("Bookmarked\nSpeakers\nTracks\nTags\n"));

        // with nothing chosen, a category's item list still opens on the filter
        tapRow(categories, "Speakers");
        settle(() -> filter.findViewById(R.id.schedule_filter_item_title) != null);
        assertEquals("Speakers", filter.getTitle().toString());
        // The speaker list is reached by position, as the first child of the first child of the
        // container.
        RecyclerView speakers = (RecyclerView) ((ViewGroup) ((ViewGroup) filter.findViewById(R.id.schedule_filter_container)).getChildAt(0)).getChildAt(0);
        settle(() -> texts(speakers).equals("Dana Moss\nEli Park\n"));
        tapRow(speakers, "Dana Moss");
        // Dana Moss is the first row, so her check mark is read from child 0; she is spk-1, the
        // speaker_oid in the final url.
        assertEquals(View.VISIBLE, speakers.getChildAt(0).findViewById(R.id.schedule_filter_item_check).getVisibility());

        filter.onBackPressed();
        RecyclerView back = filter.findViewById(R.id.category_list);
        // Back on the categories, the chosen speaker is listed under Speakers, and only one
        // fragment remains in the container.
        settle(() -> texts(back).contains("Speakers\nDana Moss\n"));
        assertEquals(1, ((ViewGroup) filter.findViewById(R.id.schedule_filter_container)).getChildCount());
        tapRow(back, "Bookmarked");

        filter.findViewById(R.id.schedule_filter_apply_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The chosen speaker comes before bookmarked in the query.
        assertEquals("nx://schedule?speaker_oid=spk-1&bookmarked=true", shadowOf(filter).getResultIntent().getStringExtra("filterQueryString"));

        // an item list given no filter starts from none
        ScheduleFilterActivity plain = Robolectric.buildActivity(ScheduleFilterActivity.class, intent("nx://scheduleFilter")).setup().get();
        // The tag item list is attached by hand with only a filterCategory argument; it must still
        // list both tags.
        ScheduleFilterItemFragment tags = new ScheduleFilterItemFragment();
        Bundle args = new Bundle();
        args.putString("filterCategory", "tag_oid");
        tags.setArguments(args);
        plain.getSupportFragmentManager().beginTransaction().replace(R.id.schedule_filter_container, tags).commitNow();
        settle(() -> texts(tags.getView()).equals("Keynote\nWorkshop\n"));
    }
}
