package com.jalvirex.android.grand;

public interface PermissionsResultCallback {

    /**
     * Every requested permission is granted.
     */
    void onGranted();

    /**
     * Called once for each requested permission that was refused.
     */
    void onDenied(String permission);
}
