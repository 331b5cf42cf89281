/*
 * Asks for runtime permissions and reports the outcome to a callback. requestPermissions answers
 * at once when every permission is already held. Otherwise it queues the missing permissions with
 * the callback in a static list and asks the system. The activity must pass its permission result
 * to notifyPermissionsChange, which matches the queued requests and calls their callbacks.
 */
package com.jalvirex.android.grand;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Runtime permission requests. Permissions already held answer at once; the others are asked for, and
 * the activity hands the system's answer back through notifyPermissionsChange.
 */
public class PermissionsManager {

    private static PermissionsManager instance;

    /**
     * Requests waiting for an answer, shared by PermissionsManager and PermissionManager so that one
     * notifyPermissionsChange reaches callbacks registered through either.
     */
    private static final List<PendingRequest> pending = new ArrayList<PendingRequest>();

    /**
     * Every request uses this one code, so requests are told apart by their permission names, not
     * by the code.
     */
    private static final int REQUEST_CODE = 2001;

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionsResultCallback callback) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permission array also ends up here and is reported as granted.
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        synchronized (pending) {
            pending.add(new PendingRequest(missing, callback));
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /**
     * Answers every waiting request whose permissions are all in this result.
     */
    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        List<String> answered = Arrays.asList(permissions);
        List<PendingRequest> done = new ArrayList<PendingRequest>();
        synchronized (pending) {
            Iterator<PendingRequest> it = pending.iterator();
            while (it.hasNext()) {
                PendingRequest request = it.next();
                // A request is only answered when every one of its permissions is in this result;
                // other requests stay queued for a later call.
                if (answered.containsAll(request.permissions)) {
                    it.remove();
                    done.add(request);
                }
            }
        }
        // Callbacks run outside the lock, from a separate list, so a callback can queue a new
        // request without disturbing this pass.
        for (PendingRequest request : done) {
            boolean allGranted = true;
            for (String permission : request.permissions) {
                int index = answered.indexOf(permission);
                // An index past the end of the results, as with an empty result array, counts as
                // refused. For example, CAMERA granted and RECORD_AUDIO refused gives one
                // onDenied(RECORD_AUDIO) and no onGranted.
                if (index >= grantResults.length || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    request.callback.onDenied(permission);
                }
            }
            if (allGranted) {
                request.callback.onGranted();
            }
        }
    }

    private static class PendingRequest {
        final List<String> permissions;
        final PermissionsResultCallback callback;

        PendingRequest(List<String> permissions, PermissionsResultCallback callback) {
            this.permissions = permissions;
            this.callback = callback;
        }
    }
}
