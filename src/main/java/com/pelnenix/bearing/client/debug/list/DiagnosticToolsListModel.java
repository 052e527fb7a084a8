package com.pelnenix.bearing.client.debug.list;

import android.content.Context;

import com.pelnenix.bearing.R;
import com.pelnenix.util.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the diagnostic tools list: the app info rows for everyone, the admin tools for an
 * app-level admin, and the debug screens and actions outside production or for an admin.
 */
public class DiagnosticToolsListModel {

    private final List<DiagnosticToolsListItem> items = new ArrayList<>();

    public DiagnosticToolsListModel(Context context, boolean isAppAdmin, String environment) {
        // This row is added for every user and environment.
        add(context, R.string.diagnostic_tools_app_info_send_crash_report, null);
        if (isAppAdmin) {
            add(context, R.string.diagnostic_tools_admin_tools_big_sync, null);
            add(context, R.string.diagnostic_tools_admin_tools_database, "nx://debugDatabase");
            add(context, R.string.diagnostic_tools_admin_tools_sync, "nx://debugSync");
        }
        // For example, an admin in production gets 1+3+7 = 11 rows. A non-admin outside production
        // gets 1+7 = 8. A non-admin in production gets only the crash report row.
        if (isAppAdmin || Environment.fromString(environment) != Environment.PRODUCTION) {
            add(context, R.string.diagnostic_tools_debug_additions_push, "nx://debugPushNotifications");
            add(context, R.string.diagnostic_tools_debug_additions_smart_networking, "nx://debugSmartNetworking");
            add(context, R.string.diagnostic_tools_debug_additions_feature_flags, "nx://debugFeatureFlags");
            add(context, R.string.diagnostic_tools_debug_additions_image_cropper, "nx://debugImageCropper");
            add(context, R.string.diagnostic_tools_debug_additions_game, "nx://debugGame");
            add(context, R.string.diagnostic_tools_debug_additions_crash_app, null);
            add(context, R.string.diagnostic_tools_debug_other_disable_screenshots, null);
        }
    }

    /**
     * The title is resolved here with the given context, so it keeps the text of the locale in
     * effect when the model was built.
     */
    private void add(Context context, int titleId, String nxUrl) {
        items.add(new DiagnosticToolsListItem(context.getString(titleId), nxUrl));
    }

    public List<DiagnosticToolsListItem> getItems() {
        // This is the live list, so changes made by a caller show up in any adapter built on it.
        return items;
    }

    public static class DiagnosticToolsListItem {
        /**
         * The title is not final so that setTitle can rename a row in place.
         */
        private String title;
        private final String nxUrl;

        DiagnosticToolsListItem(String title, String nxUrl) {
            this.title = title;
            this.nxUrl = nxUrl;
        }

        public String getNxUrl() {
            return nxUrl;
        }

        public String getTitle() {
            return title;
        }

        /**
         * toString returns this value, so the new text is what ArrayAdapter draws for the row.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        /** The row's text. */
        @Override
        public String toString() {
            return title;
        }
    }
}
