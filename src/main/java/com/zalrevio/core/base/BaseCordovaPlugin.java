/*
 * Base for the app's Cordova plugins. Cordova calls initialize first, which captures the activity
 * and builds the permission helper, so the other members rely on it having run. Each execute call
 * goes to the subclass's onExecute with a fresh CallbackWrapper. Permission requests go through
 * the shared PermissionRequester and come back through onRequestPermissionResult. Saved state is
 * collected by subclasses into a new Bundle.
 */
package com.zalrevio.core.base;

import android.app.Activity;
import android.os.Bundle;

import com.zalrevio.core.utils.PermissionRequester;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's plugins answer JS through a CallbackWrapper and ask permissions through Cordova.
 */
public abstract class BaseCordovaPlugin extends CordovaPlugin {
    protected Activity activity;
    private PermissionRequester permissionRequester;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        activity = cordova.getActivity();
        permissionRequester = new PermissionRequester(this);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return onExecute(action, args, new CallbackWrapper(callbackContext));
    }

    protected abstract boolean onExecute(String action, JSONArray args, CallbackWrapper callback) throws JSONException;

    protected void requestPermission(CallbackWrapper callback, PermissionRequester.Callback permissionCallback, String... permissions) {
        permissionRequester.request(callback, permissionCallback, permissions);
    }

    protected void requestPermission(PermissionRequester.Callback permissionCallback, String... permissions) {
        // Without a wrapper a refusal reaches JS as nothing, and only granted() can ever be
        // called.
        permissionRequester.request(null, permissionCallback, permissions);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionRequester.onResult(requestCode, permissions, grantResults);
    }

    protected void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = new Bundle();
        onSaveInstanceState(state);
        return state;
    }

    protected void onSaveInstanceState(Bundle outState) {
    }
}
