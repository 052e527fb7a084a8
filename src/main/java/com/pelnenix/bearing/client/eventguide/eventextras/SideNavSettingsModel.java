/*
 * Builds the ordered settings rows of the side menu from the login state and a diagnostic-tool
 * flag. Each row pairs a string resource for its title with an id resource for its action. The
 * constructor builds the list once. setRevealDiagnosticTool only stores the flag, so reload must
 * be called after it, or after a login change, for the rows to follow.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the side menu's settings list: by login state, plus the diagnostic tool once
 * revealed.
 */
public class SideNavSettingsModel {

    /**
     * An immutable pair of resource ids: title is a string resource and action is an id resource.
     */
    public static class SideNavSetting {
        private final int title;
        private final int action;

        SideNavSetting(int title, int action) {
            this.title = title;
            this.action = action;
        }

        public int getTitle() {
            return title;
        }

        public int getAction() {
            return action;
        }
    }

    private final List<SideNavSetting> settings = new ArrayList<>();
    /**
     * Can change after construction, but the rows only follow it on the next reload.
     */
    private boolean revealDiagnosticTool;

    public SideNavSettingsModel(boolean revealDiagnosticTool) {
        this.revealDiagnosticTool = revealDiagnosticTool;
        reload();
    }

    public boolean getRevealDiagnosticTool() {
        return revealDiagnosticTool;
    }

    public void setRevealDiagnosticTool(boolean revealDiagnosticTool) {
        this.revealDiagnosticTool = revealDiagnosticTool;
    }

    public void reload() {
        // The list is rebuilt from scratch, so repeated calls never duplicate rows. Signed in
        // gives my badge, profile settings, switch event and, if revealed, the diagnostic tool (3
        // or 4 rows). Signed out gives log in, switch event and optionally the diagnostic tool (2
        // or 3 rows).
        settings.clear();
        // The login state is read only at reload time.
        if (AuthenticationHelper.isAuthenticated()) {
            settings.add(new SideNavSetting(R.string.my_badge, R.id.action_my_badge));
            settings.add(new SideNavSetting(R.string.side_nav_profile_settings, R.id.action_profile_settings));
        } else {
            settings.add(new SideNavSetting(R.string.access_login_button, R.id.action_log_in));
        }
        settings.add(new SideNavSetting(R.string.side_nav_switch_event, R.id.action_all_events));
        if (revealDiagnosticTool) {
            settings.add(new SideNavSetting(R.string.side_nav_diagnostic_tool, R.id.action_diagnostic_tool));
        }
    }

    public int size() {
        return settings.size();
    }

    public SideNavSetting get(int position) {
        return settings.get(position);
    }
}
