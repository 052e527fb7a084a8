package com.pelnenix.bearing.client.model;

import android.text.TextUtils;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's user: the one row of the app table "user", written by the user aggregate sync. Without
 * a row the user is anonymous (empty name, no icon).
 */
@DBContext(DBContext.DBContextType.APP)
public class User extends SyncObject {

    public static final Creator<User> CREATOR = creator(User.class);

    private static volatile boolean updating;

    @Override
    protected String getTableName() {
        return "user";
    }

    public static User getInstance() {
        List<User> users = findByCriteria(User.class, null, null);
        return users.isEmpty() ? new User() : users.get(0);
    }

    /**
     * Set while the user aggregate sync rewrites the user.
     */
    public static void setUpdating(boolean isUpdating) {
        updating = isUpdating;
    }

    public boolean isUpdating() {
        return updating;
    }

    public boolean isBlockedFromEvent(String eventOid) {
        return listContains("blocked_event_oids", eventOid);
    }

    public boolean isVisibleOnAttendeeList(String eventOid) {
        return listContains("visible_event_oids", eventOid);
    }

    public boolean isAdminAtAppLevel() {
        return getBoolean("app_admin");
    }

    public String getIdent() {
        return getString("ident");
    }

    public String displayName() {
        String first = getString("first_name");
        String last = getString("last_name");
        return ((first != null ? first : "") + " " + (last != null ? last : "")).trim();
    }

    public ILoadable getUserIcon() {
        final String url = getString("icon_url");
        return new ILoadable() {
            @Override
            public boolean exists() {
                return false;
            }

            @Override
            public String getAssetUrl() {
                return url != null ? url : "";
            }

            @Override
            public String getAssetPath() {
                return null;
            }
        };
    }

    /**
     * Saves whether the user shows on the attendee list of an event.
     */
    public void setVisibleOnAttendeeList(String eventOid, boolean visible) {
        List<String> oids = new ArrayList<>(Arrays.asList(String.valueOf(getString("visible_event_oids")).split(",")));
        oids.removeAll(Arrays.asList(eventOid, "", "null"));
        if (visible) {
            oids.add(eventOid);
        }
        values.put("visible_event_oids", TextUtils.join(",", oids));
        save();
    }

    private boolean listContains(String column, String oid) {
        String list = getString(column);
        return list != null && oid != null && Arrays.asList(list.split(",")).contains(oid);
    }
}
