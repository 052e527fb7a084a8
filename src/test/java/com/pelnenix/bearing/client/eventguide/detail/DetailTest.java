package com.pelnenix.bearing.client.eventguide.detail;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.eventguide.attendeepicker.AttendeePickerActivity;
import com.pelnenix.bearing.client.eventguide.dialog.AccessDialog;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import hub.HubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class DetailTest
{
    private HubServer hub;

    @Before
    public void setUp() throws Exception
    {
        hub = TestHub.start();
        TestHub.syncAndSelect("evt-harbor");
    }

    @After
    public void tearDown()
    {
        hub.stop();
    }

    public static void settle(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("screen did not settle", done.getAsBoolean());
    }

    public static String texts(View view)
    {
        if (view instanceof TextView)
        {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "\n" : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static FragmentActivity open(Intent intent)
    {
        return Robolectric.buildActivity(BaseDrawerOrBottomNavActivity.class, intent).setup().get();
    }

    private static FragmentActivity openUrl(String url)
    {
        return open(new IntentBuilder().buildBaseActivityIntentFromNxUrl(RuntimeEnvironment.getApplication(), url));
    }

    private static String screen(Activity activity)
    {
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void customAppointmentShowsItsSectionsAndIsDeletedAfterConfirm() throws Exception
    {
        // a schedule item's nx://detail url opens the appointment screen
        FragmentActivity from = openUrl("nx://detail?tableName=speakers&oid=spk-1");
        AccessHandler.get(from).handleAccessToView("nx://detail?tableName=schedule_items&oid=custom-1", null);
        FragmentActivity detail = open(shadowOf(from).getNextStartedActivity());
        settle(() -> screen(detail).contains("Pier cafe"));
        String text = screen(detail);
        assertEquals("Lunch with Bea", detail.getTitle().toString());
        assertTrue(text.contains("Requested by\nAlex Rivera\n"));
        assertTrue(text.contains("Attendees\nBea Okafor PhD\n"));
        assertFalse(text.contains("Description"));

        shadowOf(detail).clickMenuItem(R.id.action_delete);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("alertDialog");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(detail::isFinishing);
        assertNull(SyncObject.findFirstByOid(ScheduleItem.class, "custom-1"));
    }

    @Test
    public void hubAppointmentHidesAttendeesFromOthersInOtherModeAndCannotBeEdited() throws Exception
    {
        // evt-harbor's appointment mode is "other"; the user is not among appt-2's requesters
        AppSetting.saveSettingValueForName("true", "ext_appts_option");
        FragmentActivity detail = openUrl("nx://appointmentDetail?oid=appt-2");
        settle(() -> screen(detail).contains("Supplier visit"));
        String text = screen(detail);
        assertTrue(text.contains("Description\nTour of the new cold-storage hall.\n"));
        assertTrue(text.contains("Requested by"));
        assertFalse(text.contains("Attendees"));
        Menu menu = new PopupMenu(detail, null).getMenu();
        detail.getSupportFragmentManager().findFragmentById(R.id.content_frame).onCreateOptionsMenu(menu, detail.getMenuInflater());
        assertEquals(0, menu.size());
    }

    @Test
    public void editingAnAppointmentSavesTheFormAndReloadsTheDetail() throws Exception
    {
        FragmentActivity detail = openUrl("nx://appointmentDetail?oid=custom-1");
        settle(() -> screen(detail).contains("Pier cafe"));
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;

        FragmentActivity form = open(editIntent);
        settle(() -> ((EditText) form.findViewById(R.id.edit_schedule_item_name)).getText().length() > 0);
        ((EditText) form.findViewById(R.id.edit_schedule_item_name)).setText("Lunch with Bea and Chen");
        form.findViewById(R.id.edit_schedule_item_save).performClick();
        ShadowActivity formShadow = shadowOf(form);
        assertEquals(Activity.RESULT_OK, formShadow.getResultCode());
        assertEquals(2, formShadow.getResultIntent().getIntExtra("itemStatusKey", -1));

        shadowOf(detail).receiveResult(editIntent, Activity.RESULT_OK, formShadow.getResultIntent());
        settle(() -> screen(detail).contains("Lunch with Bea and Chen"));
    }

    @Test
    public void newScheduleItemIsSavedWithTheInviteesPicked() throws Exception
    {
        FragmentActivity form = openUrl("nx://editScheduleItem");
        assertEquals("New schedule item", form.getTitle().toString());
        View save = form.findViewById(R.id.edit_schedule_item_save);
        save.performClick();
        assertFalse(form.isFinishing());
        assertEquals("A title is required", ((EditText) form.findViewById(R.id.edit_schedule_item_name)).getError().toString());

        ((EditText) form.findViewById(R.id.edit_schedule_item_name)).setText("Dock walk");
        ((EditText) form.findViewById(R.id.edit_schedule_item_location)).setText("Pier 4");
        form.findViewById(R.id.edit_schedule_item_pick_invitees).performClick();
        Intent pickIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        AttendeePickerActivity picker = Robolectric.buildActivity(AttendeePickerActivity.class, pickIntent).setup().get();
        ListView attendees = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        settle(() -> attendees.getCount() == 3);
        attendees.performItemClick(null, 2, 0); // Chen Wu
        shadowOf(picker).clickMenuItem(Menu.FIRST);
        shadowOf(form).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(((TextView) form.findViewById(R.id.edit_schedule_item_invitees)).getText().toString().contains("Chen Wu"));

        save.performClick();
        assertTrue(form.isFinishing());
        List<ScheduleItem> saved = SyncObject.findByCriteria(ScheduleItem.class, "name = ?", new String[]{"Dock walk"});
        assertEquals("Pier 4", saved.get(0).getLocation());
        assertEquals("[att-3]", saved.get(0).getAttendeeOids().toString());
        assertTrue(saved.get(0).getRequesterOids().contains("user-1"));
    }

    @Test
    public void itemDetailShowsItsRowReloadsWhenItChangesAndOffersLoginOnceBeforeNotes() throws Exception
    {
        FragmentActivity detail = openUrl("nx://detail?tableName=speakers&oid=spk-2");
        settle(() -> screen(detail).contains("Eli Park"));
        assertEquals("Eli Park", detail.getTitle().toString());

        ContentValues changed = new ContentValues();
        changed.put("name", "Eli Park-Kim");
        detail.getContentResolver().update(EventContentProvider.buildEntityUri(null, "speakers").appendPath("spk-2").build(), changed, null, null);
        settle(() -> screen(detail).contains("Eli Park-Kim"));

        shadowOf(detail).clickMenuItem(R.id.action_notes);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment offer = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("optionalLoginDialog");
        ((AlertDialog) offer.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment notes = detail.getSupportFragmentManager().findFragmentByTag("edit_notes_fragment_tag");
        assertEquals("spk-2", notes.getArguments().getString("oid"));
        assertEquals("speakers", notes.getArguments().getString("tableName"));

        detail.getSupportFragmentManager().popBackStackImmediate();
        offer.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(detail).clickMenuItem(R.id.action_notes);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("optionalLoginDialog"));
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("edit_notes_fragment_tag").isAdded());

        // photos need a login: the access handler asks for it and nothing opens
        detail.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(detail).clickMenuItem(R.id.action_photos);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("alertDialog") instanceof AccessDialog);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
