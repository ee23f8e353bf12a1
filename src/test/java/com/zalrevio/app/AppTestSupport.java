package com.zalrevio.app;

import static org.junit.Assert.assertTrue;

import com.zalrevio.plugin.HotUpdatePlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Starts the app and calls its plugins the way cordova.exec does. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    /** A JS callback: records every result the plugin sends. */
    static class JsCallback extends CallbackContext {
        final List<PluginResult> results = new CopyOnWriteArrayList<>();

        JsCallback() {
            super("cb", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }

        PluginResult last() {
            return results.get(results.size() - 1);
        }

        /** The last result's message as JS receives it; a multipart result as a JSON array. */
        String lastMessage() {
            PluginResult result = last();
            if (result.getMessageType() != PluginResult.MESSAGE_TYPE_MULTIPART) {
                return result.getMessage();
            }
            StringBuilder builder = new StringBuilder("[");
            for (int i = 0; i < result.getMultipartMessagesSize(); i++) {
                builder.append(i > 0 ? "," : "").append(result.getMultipartMessage(i).getMessage());
            }
            return builder.append("]").toString();
        }
    }

    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    static MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        return controller.get();
    }

    /** Destroys the started activities, so their plugins leave the EventBus. */
    static void stopAll() {
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** A field's value, by reflection; a null type is the owner's own class. */
    static Object field(Object owner, Class<?> type, String name) {
        try {
            Field field = (type != null ? type : owner.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static CordovaWebView appView(MainActivity activity) {
        return (CordovaWebView) field(activity, CordovaActivity.class, "appView");
    }

    static String loadedUrl(MainActivity activity) {
        return org.robolectric.Shadows.shadowOf((android.webkit.WebView) appView(activity).getView()).getLastLoadedUrl();
    }

    /** The web dir's index.html: the page the app loads. */
    static File webIndex(MainActivity activity) {
        return new File(HotUpdatePlugin.getWebDir(activity), "index.html");
    }

    @SuppressWarnings("unchecked")
    static <T extends CordovaPlugin> T plugin(MainActivity activity, String service) {
        return (T) appView(activity).getPluginManager().getPlugin(service);
    }

    static JsCallback exec(CordovaPlugin plugin, String action, String args) throws Exception {
        JsCallback callback = new JsCallback();
        plugin.execute(action, new JSONArray(args), callback);
        ShadowLooper.idleMainLooper();
        return callback;
    }

    /** exec, then waits for the first answer. */
    static JsCallback answer(CordovaPlugin plugin, String action, String args) throws Exception {
        JsCallback callback = exec(plugin, action, args);
        await(() -> !callback.results.isEmpty());
        return callback;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
