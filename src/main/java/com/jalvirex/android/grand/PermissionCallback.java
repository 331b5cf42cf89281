package com.jalvirex.android.grand;

/**
 * The callback of PermissionManager; the same contract as PermissionsResultCallback.
 */
public interface PermissionCallback extends PermissionsResultCallback {
}
