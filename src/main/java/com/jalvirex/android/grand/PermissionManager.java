package com.jalvirex.android.grand;

/**
 * The permission manager the message handlers use; it shares the waiting requests of
 * PermissionsManager, so the host activity's result reaches both.
 */
public class PermissionManager extends PermissionsManager {

    private static PermissionManager instance;

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }
}
