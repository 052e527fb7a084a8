package com.pelnenix.bearing.client.eventguide.detail;

/**
 * A user action whose result is kept on the hub, so it needs a logged-in user. The sync key is the
 * app setting that allows the login-to-sync dialog for it.
 */
public enum SyncableAction {
    SHARE_CONTACT("sync_share_contact"),
    EXPORT("sync_export"),
    PHOTO("sync_photo"),
    CHECK_IN("sync_check_in"),
    SEND_MESSAGE("sync_send_message"),
    ACTIVITY_FEED("sync_activity_feed"),
    FLAG("sync_flag"),
    LIKE("sync_like"),
    SHARE_TO_COMPASS_ITEM("sync_share_to_compass_item");

    private final String syncKey;

    SyncableAction(String syncKey) {
        this.syncKey = syncKey;
    }

    public String getSyncKey() {
        return syncKey;
    }
}
