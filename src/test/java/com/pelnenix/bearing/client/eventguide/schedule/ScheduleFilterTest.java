package com.pelnenix.bearing.client.eventguide.schedule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestHub;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import hub.HubServer;

import static com.pelnenix.bearing.client.eventguide.detail.DetailTest.settle;
import static com.pelnenix.bearing.client.eventguide.detail.DetailTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class ScheduleFilterTest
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

    private static View row(RecyclerView list, String text)
    {
        for (int i = 0; i < list.getChildCount(); i++)
        {
            if (texts(list.getChildAt(i)).startsWith(text))
            {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    @Test
    public void categoriesAndItemsMakeTheFilterThatGoesBackToTheSchedule() throws Exception
    {
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(RuntimeEnvironment.getApplication(), "nx://scheduleFilter?track_oid=trk-1");
        ScheduleFilterActivity activity = Robolectric.buildActivity(ScheduleFilterActivity.class, intent).setup().get();
        RecyclerView categories = activity.findViewById(R.id.category_list);
        settle(() -> categories.getChildCount() == 4);
        assertEquals("Bookmarked\nSpeakers\nTracks\nLogistics\nTags\n", texts(categories));

        row(categories, "Bookmarked").performClick();
        settle(() -> activity.getScheduleFilter().hasFilter("bookmarked"));

        row(categories, "Speakers").performClick();
        settle(() -> activity.findViewById(R.id.schedule_filter_item_title) != null);
        assertEquals("Speakers", activity.getTitle().toString());
        RecyclerView speakers = (RecyclerView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.schedule_filter_container)).getChildAt(0)).getChildAt(0);
        settle(() -> texts(speakers).equals("Dana Moss\nEli Park\n"));
        View dana = row(speakers, "Dana Moss");
        dana.performClick();
        assertEquals(View.VISIBLE, dana.findViewById(R.id.schedule_filter_item_check).getVisibility());

        activity.onBackPressed();
        RecyclerView back = activity.findViewById(R.id.category_list);
        settle(() -> texts(back).contains("Speakers\nDana Moss\n"));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.schedule_filter_container)).getChildCount());

        activity.findViewById(R.id.schedule_filter_apply_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("nx://schedule?bookmarked=true&track_oid=trk-1&speaker_oid=spk-1",
                shadowOf(activity).getResultIntent().getStringExtra("filterQueryString"));
    }

    @Test
    public void filterQueryStringRoundTripsAndIsNeverEmpty()
    {
        ScheduleFilter filter = new ScheduleFilter("nx://schedule?tag_oid=a&tag_oid=b&bookmarked=true&other=x");
        filter.removeFilter("tag_oid", "a");
        filter.removeBookmarkedFilter();
        ScheduleFilter copy = new ScheduleFilter(filter.getFilterQueryString());
        assertTrue(copy.hasOidInFilter("tag_oid", "b"));
        assertFalse(copy.hasOidInFilter("tag_oid", "a"));
        assertFalse(copy.hasFilter("bookmarked"));
        copy.removeFilter("tag_oid", "b");
        assertFalse(copy.hasFilter("tag_oid"));
        assertEquals("nx://schedule", copy.getFilterQueryString());
    }
}
