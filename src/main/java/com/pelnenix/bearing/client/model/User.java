/*
 * Wraps the first row read from the user table and answers questions about it. Per-event checks
 * split a comma-separated oid column, the display name joins two name columns, and the icon
 * carries only a url. getInstance queries the table anew on every call, so each caller sees the
 * current row. The updating flag is static, so it is shared by every instance.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

import java.util.Arrays;
import java.util.List;

/**
 * The app's user: the one row of the app table "user", written by the user aggregate sync. Without
 * a row the user is anonymous (empty name, no icon).
 */
@DBContext(DBContext.DBContextType.APP)
public class User extends SyncObject {

    public static final Creator<User> CREATOR = creator(User.class);

    /**
     * Volatile, so a value set on one thread is seen by reads on any other thread without locking.
     */
    private static volatile boolean updating;

    @Override
    protected String getTableName() {
        return "user";
    }

    public static User getInstance() {
        List<User> users = findByCriteria(User.class, null, null);
        // When several rows come back, only the first is used. An empty table gives a new User
        // instead of null, so callers never need a null check.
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
        // Missing parts become "" before the trim. For example, first "Ana" and last null gives
        // "Ana " and then "Ana"; both null gives "".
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
                // A null icon column yields "" rather than null.
                return url != null ? url : "";
            }

            @Override
            public String getAssetPath() {
                return null;
            }
        };
    }

    private boolean listContains(String column, String oid) {
        String list = getString(column);
        // Matching is exact per element, with no trimming. With "a,b", oid "b" matches but "a, b"
        // would not match "b". A null column or null oid gives false.
        return list != null && oid != null && Arrays.asList(list.split(",")).contains(oid);
    }
}
