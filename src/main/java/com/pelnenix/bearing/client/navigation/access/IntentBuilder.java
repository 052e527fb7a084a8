package com.pelnenix.bearing.client.navigation.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.client.account.SignInActivity;
import com.pelnenix.bearing.client.eventguide.contacts.export.ContactExportHandlerFragment;
import com.pelnenix.bearing.client.eventguide.controller.MyBadgeActivity;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui.AttendeeOptionsDialog;
import com.pelnenix.bearing.client.eventguide.dialog.ContactShareConfirmDialogFragment;
import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.MyNoteDetailFragment;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.ActivityFeedFragment;
import com.pelnenix.bearing.client.eventguide.gallery.GalleryDispatchActivity;
import com.pelnenix.bearing.client.socialsharing.views.SocialPostActivity;
import com.pelnenix.bearing.client.debug.fragment.DebugDatabaseFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugFeatureFlagsFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugGameFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugImageCropperPrototype;
import com.pelnenix.bearing.client.debug.fragment.DebugPushNotificationsFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugSmartNetworkingFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugSyncFragment;
import com.pelnenix.bearing.client.debug.fragment.DiagnosticFragment;
import com.pelnenix.bearing.client.eventdirectory.event.EventDirectoryActivity;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailFragment;
import com.pelnenix.bearing.client.eventguide.detail.fragment.ItemDetailFragment;
import com.pelnenix.bearing.client.eventguide.map.EventMapFragment;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.EditCustomScheduleItemFragment;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleFilterActivity;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleFragment;
import com.pelnenix.bearing.client.eventguide.search.FullTextSearchFragment;
import com.pelnenix.bearing.client.eventguide.sponsors.SponsorsFragment;
import com.pelnenix.bearing.client.eventguide.traveldata.view.fragment.TravelDataTabsFragment;
import com.pelnenix.bearing.client.notifications.NotificationsFragment;
import com.pelnenix.bearing.client.survey.SurveyActivity;
import com.pelnenix.bearing.game.GameFragment;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;
import com.pelnenix.bearing.widget.GuideActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns urls into intents. An nx:// url is routed by its host: a fragment screen of {@link #SCREENS}
 * opens in the generic host {@link BaseDrawerOrBottomNavActivity}, an activity of {@link #ACTIVITIES}
 * opens itself; both get the url as the intent's data.
 */
public class IntentBuilder {

    /** nx:// host -> fragment screen shown by the generic host activity. */
    public static final Map<String, Class<? extends Fragment>> SCREENS = new HashMap<>();

    /** nx:// host -> activity with its own screen. */
    public static final Map<String, Class<? extends Activity>> ACTIVITIES = new HashMap<>();

    static {
        SCREENS.put("sponsors", SponsorsFragment.class);
        SCREENS.put("travelData", TravelDataTabsFragment.class);
        SCREENS.put("map", EventMapFragment.class);
        SCREENS.put("notifications", NotificationsFragment.class);
        // Two hosts, "eventGuide" and "guide", lead to the same activity.
        ACTIVITIES.put("eventGuide", GuideActivity.class);
        ACTIVITIES.put("guide", GuideActivity.class);
        ACTIVITIES.put("login", SignInActivity.class);
        ACTIVITIES.put("myBadge", MyBadgeActivity.class);
        SCREENS.put("myNote", MyNoteDetailFragment.class);
        SCREENS.put("addContact", ContactShareConfirmDialogFragment.class);
        SCREENS.put("exportContact", ContactExportHandlerFragment.class);
        SCREENS.put("attendeeOptions", AttendeeOptionsDialog.class);
        SCREENS.put("activityFeed", ActivityFeedFragment.class);
        ACTIVITIES.put("socialpost", SocialPostActivity.class);
        ACTIVITIES.put("gallery", GalleryDispatchActivity.class);
        SCREENS.put("diagnostics", DiagnosticFragment.class);
        SCREENS.put("debugDatabase", DebugDatabaseFragment.class);
        SCREENS.put("debugSync", DebugSyncFragment.class);
        SCREENS.put("debugSmartNetworking", DebugSmartNetworkingFragment.class);
        SCREENS.put("debugPushNotifications", DebugPushNotificationsFragment.class);
        SCREENS.put("debugFeatureFlags", DebugFeatureFlagsFragment.class);
        SCREENS.put("debugImageCropper", DebugImageCropperPrototype.class);
        ACTIVITIES.put("survey", SurveyActivity.class);
        SCREENS.put("game", GameFragment.class);
        SCREENS.put("debugGame", DebugGameFragment.class);
        ACTIVITIES.put("eventDirectory", EventDirectoryActivity.class);
        SCREENS.put("fullTextSearch", FullTextSearchFragment.class);
        // "detail" is the host that NavigatorUrl.detailUrlWithTableNameAndOid produces, so its
        // detail urls open this fragment.
        SCREENS.put("detail", ItemDetailFragment.class);
        SCREENS.put("appointmentDetail", AppointmentDetailFragment.class);
        SCREENS.put("editScheduleItem", EditCustomScheduleItemFragment.class);
        ACTIVITIES.put("scheduleFilter", ScheduleFilterActivity.class);
        SCREENS.put("schedule", ScheduleFragment.class);
    }

    /**
     * Builds the intent of the activity that hosts the screen of an nx:// url. A url with no route
     * still opens the generic host, which reports it and closes.
     */
    public Intent buildBaseActivityIntentFromNxUrl(Context context, String nxUrl) {
        Uri uri = Uri.parse(nxUrl);
        Class<? extends Activity> activity = ACTIVITIES.get(uri.getHost());
        Intent intent = new Intent(context, activity != null ? activity : BaseDrawerOrBottomNavActivity.class);
        // The whole url travels as the intent's data, so the target can read both the host and the
        // query parameters.
        intent.setData(uri);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Builds a browser intent for an http or https url.
     *
     * @throws NullIntentException for any other url
     */
    public Intent buildIntentFromUrl(Context context, String url) throws NullIntentException {
        Uri uri = url == null ? null : Uri.parse(url.trim());
        String scheme = uri == null ? null : uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            throw new NullIntentException("No intent for url " + url);
        }
        // A plain view intent leaves the choice of browser or handling app to the system.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Builds the intent that goes back to the list of all events. */
    public Intent buildEventDirectoryIntent(Context context) {
        // Going through the nx route resolves "eventDirectory" via ACTIVITIES to
        // EventDirectoryActivity.
        Intent intent = buildBaseActivityIntentFromNxUrl(context, "nx://eventDirectory");
        // CLEAR_TASK only takes effect together with NEW_TASK. The current task's activities are
        // removed, so Back cannot return into the event that was left. OR-ing NEW_TASK again when
        // it is already set changes nothing.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
