/*
 * Robolectric tests of the app's start page, of the MX5Helper plugin that saves the X5 engine
 * choice and reports install state, of X5 set-up on core event 100, and of a refused permission
 * for the map plugin. Each test starts its own activity and stop tears it down afterwards. Event
 * 100 is posted and the main looper idled so that the queued set-up runs before anything is
 * checked. appTbsListener reads the listener the app handed to QbSdk, so the test can drive
 * install results as the SDK would.
 */
package com.zalrevio.app;

import static com.zalrevio.app.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.zalrevio.core.base.CoreEvent;
import com.zalrevio.core.utils.AppPrefs;
import com.zalrevio.core.utils.PermissionRequester;
import com.zalrevio.core.utils.PrefsHelper;
import com.zalrevio.tbslib.TbsInitializer;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MX5HelperTest {
    @After
    public void stop() {
        stopAll();
    }

    /** The listener the app gave the X5 SDK, where the SDK keeps it. */
    static TbsListener appTbsListener() throws Exception {
        // Reflection scans every static field of QbSdk typed TbsListener and returns the first
        // non-null one whose class lies in the app's packages, so a listener from any other
        // package is skipped; with none set it gives null.
        for (Field field : QbSdk.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == TbsListener.class) {
                field.setAccessible(true);
                Object listener = field.get(null);
                if (listener != null && listener.getClass().getName().startsWith("com.zalrevio")) {
                    return (TbsListener) listener;
                }
            }
        }
        return null;
    }

    @Test
    public void appStartsFromWebDirFilledWithBundledPage() throws Exception {
        MainActivity activity = start();
        // The start page must load from the web index file on disk, filled from the bundled page,
        // with the error view hidden.
        assertEquals("file://" + webIndex(activity), loadedUrl(activity));
        assertTrue(Files.readString(webIndex(activity).toPath()).contains("<title>Zalrevio</title>"));
        assertEquals(View.GONE, ((View) field(activity, MainActivity.class, "loadErrorView")).getVisibility());
    }

    @Test
    public void useX5EngineSavesChoiceAndShowsDialog() throws Exception {
        MainActivity activity = start();
        CordovaPlugin plugin = plugin(activity, "MX5Helper");
        JsCallback callback = exec(plugin, "useX5Engine", "[false, true]");
        // The message is JSON-encoded, so it is wrapped in brackets and decoded before comparing
        // with the text saying X5 is off until the app restarts.
        assertEquals("已关闭X5内核，需重启APP后生效", new JSONArray("[" + callback.lastMessage() + "]").getString(0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // a new prefs instance reads the saved choice
        assertFalse(PrefsHelper.getPrefs(AppPrefs.class).isUseX5Engine());
        // isX5Open answers "0" or "1" from the saved choice, and the second call checks that
        // turning it back on is saved too.
        assertEquals("0", exec(plugin, "isX5Open", "[]").lastMessage());

        exec(plugin, "useX5Engine", "[true, false]");
        assertEquals("1", exec(plugin, "isX5Open", "[]").lastMessage());
    }

    @Test
    public void event100InitialisesX5AndIsX5InstallFollowsTheSdk() throws Exception {
        // QbSdk holds the listener in a static field, so it is cleared first; a listener left by
        // earlier code could otherwise make the assertNull check fail.
        QbSdk.setTbsListener(null);
        MainActivity activity = start();
        CordovaPlugin plugin = plugin(activity, "MX5Helper");
        CoreEvent.post(100, "ready");
        ShadowLooper.idleMainLooper();
        // Without the permissions granted, event 100 only asks for TbsInitializer.MUST_PERMISSIONS
        // and sets no listener, so isX5Install stays "0".
        assertArrayEquals(TbsInitializer.MUST_PERMISSIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(appTbsListener());
        assertEquals("0", exec(plugin, "isX5Install", "[]").lastMessage());

        shadowOf(activity.getApplication()).grantPermissions(TbsInitializer.MUST_PERMISSIONS);
        CoreEvent.post(100, "ready");
        ShadowLooper.idleMainLooper();
        // Once granted, a second event 100 registers the listener; a success install code makes
        // isX5Install "1" and the later low-storage code turns it back to "0".
        appTbsListener().onInstallFinish(TbsListener.ErrorCode.INSTALL_SUCCESS_AND_RELEASE_LOCK);
        assertEquals("1", exec(plugin, "isX5Install", "[]").lastMessage());
        appTbsListener().onInstallFinish(TbsListener.ErrorCode.STATIC_TBS_INSTALL_ROM_NOT_ENOUGH);
        assertEquals("0", exec(plugin, "isX5Install", "[]").lastMessage());
    }

    @Test
    public void refusedPermissionAnswersAnError() throws Exception {
        MainActivity activity = start();
        JsCallback callback = exec(plugin(activity, "GaodeMapTCRenderPlugin"), "create", "[]");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The second permission is denied, so create must answer ERROR with PERMISSION_DENIED
        // first in its array and never add the map view.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.last().getStatus());
        assertEquals(PermissionRequester.PERMISSION_DENIED, new JSONArray(callback.lastMessage()).getInt(0));
        assertNull(activity.findViewById(R.id.map_view));
    }
}
