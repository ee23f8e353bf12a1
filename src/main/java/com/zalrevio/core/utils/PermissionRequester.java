/*
 * Checks each permission with Cordova and asks only for the missing ones. It keeps the pair of
 * error wrapper and granted callback under a new request code until onResult receives that code
 * back.
 */
package com.zalrevio.core.utils;

import android.content.pm.PackageManager;
import android.util.Pair;
import android.util.SparseArray;

import com.zalrevio.core.base.CallbackWrapper;

import org.apache.cordova.CordovaPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Cordova for the permissions a plugin lacks; granted() runs once all of them are held. A
 * refusal answers an error on the CallbackWrapper, when one is given.
 */
public class PermissionRequester {
    public static final int PERMISSION_DENIED = -3;

    public interface Callback {
        void granted();
    }

    private final CordovaPlugin plugin;
    private final SparseArray<Pair<CallbackWrapper, Callback>> requests = new SparseArray<>();
    /**
     * Request codes count up from 0, one per real request, so each pending entry has its own key.
     */
    private int nextRequestCode;

    public PermissionRequester(CordovaPlugin plugin) {
        this.plugin = plugin;
    }

    public synchronized void request(CallbackWrapper wrapper, Callback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!plugin.cordova.hasPermission(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When every permission is already held, granted() runs at once on the caller's thread
            // and nothing is stored.
            callback.granted();
            return;
        }
        int requestCode = nextRequestCode++;
        requests.put(requestCode, Pair.create(wrapper, callback));
        plugin.cordova.requestPermissions(plugin, requestCode, missing.toArray(new String[0]));
    }

    public void onResult(int requestCode, String[] permissions, int[] grantResults) {
        Pair<CallbackWrapper, Callback> request;
        synchronized (this) {
            request = requests.get(requestCode);
            // Removing the entry makes a second result for the same code, or an unknown code, do
            // nothing.
            requests.remove(requestCode);
        }
        if (request == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant entry counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            request.second.granted();
        } else if (request.first != null) {
            request.first.error(PERMISSION_DENIED, "permission denied: " + denied);
        }
    }
}
