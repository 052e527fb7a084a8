package com.pelnenix.bearing.client.util.permissions;

/**
 * An activity that asks for runtime permissions through its {@link PermissionManager} and
 * hands the answers to it from onRequestPermissionsResult.
 */
public interface ManagedPermissionActivity {

    PermissionManager getPermissionManager();
}
