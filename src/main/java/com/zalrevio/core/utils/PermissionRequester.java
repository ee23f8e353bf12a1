package com.zalrevio.core.utils;

import android.content.pm.PackageManager;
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

    private static class Request {
        final CallbackWrapper wrapper;
        final Callback callback;

        Request(CallbackWrapper wrapper, Callback callback) {
            this.wrapper = wrapper;
            this.callback = callback;
        }
    }

    private final CordovaPlugin plugin;
    private final SparseArray<Request> requests = new SparseArray<>();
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
            callback.granted();
            return;
        }
        int requestCode = nextRequestCode++;
        requests.put(requestCode, new Request(wrapper, callback));
        plugin.cordova.requestPermissions(plugin, requestCode, missing.toArray(new String[0]));
    }

    public void onResult(int requestCode, String[] permissions, int[] grantResults) {
        Request request;
        synchronized (this) {
            request = requests.get(requestCode);
            requests.remove(requestCode);
        }
        if (request == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            request.callback.granted();
        } else if (request.wrapper != null) {
            request.wrapper.error(PERMISSION_DENIED, "permission denied: " + denied);
        }
    }
}
