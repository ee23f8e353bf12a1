/*
 * Robolectric tests of the MSaaSUpdate Cordova plugin in a started MainActivity, run against a
 * local HTTP update server that serves the stubs/update-server folder. Before each test a fresh
 * server and activity are started and the plugin is looked up by its service name, and after each
 * test both are stopped. Tests pass config strings naming the version and meta endpoints, then
 * check the callback results, any dialog, the staged hotupdate folder, the live web index and the
 * next started activity. The helper has lets progress and result messages be matched whether they
 * arrive as one message or as multipart results.
 */
package com.zalrevio.app;

import static com.zalrevio.app.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.zalrevio.core.activity.SplashActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class MSaaSUpdateTest {
    HttpServer server;
    String base;
    MainActivity activity;
    CordovaPlugin plugin;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so base has to read the bound port back from
        // the server's address rather than assume one.
        server = UpdateServer.start(0, new File("stubs/update-server"));
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = start();
        plugin = plugin(activity, "MSaaSUpdate");
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
        stopAll();
    }

    String config(String url, String appId, boolean force) {
        return "[\"{version: {url: '" + url + "/version', params: {app_id: '" + appId + "'}}, meta: {url: '" + url
                + "/meta', params: {app_id: '" + appId + "'}, timeout: 3000}, forceUpdate: " + force + "}\"]";
    }

    /**
     * For a multipart result only the first two parts are joined with a comma; any other result
     * uses its whole message. Escaped slashes are then restored and escaped double quotes become
     * single quotes before the prefix test, so a part 4 followed by the string
     * {"title":"Demo",...} can be matched as 4,"{'title':'Demo'.
     */
    static boolean has(JsCallback callback, String message) {
        return callback.results.stream().anyMatch(r -> (r.getMessageType() == PluginResult.MESSAGE_TYPE_MULTIPART
                ? r.getMultipartMessage(0).getMessage() + "," + r.getMultipartMessage(1).getMessage() : r.getMessage())
                .replace("\\/", "/").replace("\\\"", "'").startsWith(message));
    }

    @Test
    public void apkUpdateAnswersUrlAndShowsDialog() throws Exception {
        JsCallback callback = exec(plugin, "checkAppUpgrade", config(base, "apkdemo", false));
        await(() -> !callback.results.isEmpty() && ShadowDialog.getLatestDialog() != null);
        // The APK case answers code 1, the APK link and a channel name; slashes may arrive
        // JSON-escaped, so they are restored before comparing.
        assertEquals("[1,\"" + base + "/files/app-1.1.0.apk\",\"official\"]", callback.lastMessage().replace("\\/", "/"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void webPackageIsStagedWithProgressThenGoesLive() throws Exception {
        File staged = new File(activity.getFilesDir(), "hotupdate/index.html");
        // The progress callback is registered before the check starts so that it can receive the
        // download and unzip stages, codes 1, 3 and 4.
        JsCallback process = exec(plugin, "resourceUpdateProcess", "[]");
        JsCallback callback = exec(plugin, "checkAppUpgrade", config(base, "demo", false));
        await(() -> has(process, "4,\"resUnzipComplete\"") && has(callback, "5,true"));
        assertTrue(has(process, "1,\"resDownloadStart\"") && has(process, "3,\"resDownloadComplete\""));
        assertTrue(has(callback, "2,\"" + base + "/files/demo-www.zip\"") && has(callback, "4,\"{'title':'Demo'"));
        assertTrue(staged.exists());
        // Once the package is staged, asking for progress again answers code 6 at once instead of
        // restarting the download.
        assertEquals("[6,\"resFileAlreadyExist\"]", exec(plugin, "resourceUpdateProcess", "[]").lastMessage());

        // Going live must remove the staged folder, load the web index from disk with the
        // package's content and start SplashActivity next.
        JsCallback live = answer(plugin, "useResourceRightnow", "[true]");
        assertEquals(PluginResult.Status.OK.ordinal(), live.last().getStatus());
        assertFalse(staged.exists());
        assertEquals("file://" + webIndex(activity), loadedUrl(activity));
        assertTrue(Files.readString(webIndex(activity).toPath()).contains("Demo 2"));
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With the staged folder gone, a second call answers -1 with a message saying the
        // hotupdate folder does not exist.
        JsCallback none = exec(plugin, "useResourceRightnow", "[]");
        assertEquals("[-1,\"hotupdate文件夹不存在\"]", none.lastMessage());
    }

    @Test
    public void forcedWebPackageGoesLiveWithItsMeta() throws Exception {
        // the meta comes from the package alone: its server is out of reach
        JsCallback callback = exec(plugin, "checkAppUpgrade", config(base, "demo", true).replace(base + "/meta", "http://127.0.0.1:1/meta"));
        // Earlier results keep the callback open; the first result whose keepCallback is false is
        // the final answer, and it must be OK.
        await(() -> callback.results.stream().anyMatch(r -> !r.getKeepCallback()));
        assertTrue(callback.results.stream().anyMatch(r -> !r.getKeepCallback() && r.getStatus() == PluginResult.Status.OK.ordinal()));
        assertTrue(Files.readString(webIndex(activity).toPath()).contains("Demo 2"));
        JsCallback meta = exec(plugin, "getMeta", "[\"{url: 'http://127.0.0.1:1/meta', params: {app_id: 'demo'}}\"]");
        // The message is a JSON-encoded string, so it is wrapped in brackets and read back with
        // getString(0) to get the raw meta text.
        assertEquals("{\"title\":\"Demo 2\",\"theme\":\"green\"}", new org.json.JSONArray("[" + meta.lastMessage() + "]").getString(0));
    }

    @Test
    public void failedUnzipLeavesTheNextForcedCheckFree() throws Exception {
        File web = webIndex(activity).getParentFile();
        // The web folder is moved into the cache folder and a plain file takes its path, so
        // unpacking the package there cannot succeed.
        assertTrue(web.renameTo(new File(activity.getCacheDir(), "www")) && web.createNewFile());
        // Each of the two forced checks must produce an ERROR result, so the first failed attempt
        // must not keep the second from answering.
        for (int i = 0; i < 2; i++) {
            JsCallback callback = exec(plugin, "checkAppUpgrade", config(base, "demo", true));
            await(() -> callback.results.stream().anyMatch(r -> r.getStatus() == PluginResult.Status.ERROR.ordinal()));
        }
    }

    @Test
    public void unreachableServerAnswersErrorAndShowsErrorView() throws Exception {
        JsCallback callback = answer(plugin, "checkAppUpgrade", config("http://127.0.0.1:1", "demo", false));
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.last().getStatus());
        // An unreachable server must also make the activity's load error view visible.
        await(() -> ((View) field(activity, MainActivity.class, "loadErrorView")).getVisibility() == View.VISIBLE);
        JsCallback unknown = answer(plugin, "checkAppUpgrade", config(base, "nobody", false));
        // A reachable server that rejects the app_id gives an error message with the server's
        // prefix 1.
        assertEquals("\"1unknown app_id\"", unknown.lastMessage());
    }

    @Test
    public void metaFromDefaultFileThenServerThenTimeout() throws Exception {
        JsCallback sample = exec(plugin, "getMeta", "[\"{url: '" + base + "/meta', params: {app_id: 'SAMPLE'}}\"]");
        // The expected answer is a JSON string that itself holds the meta object, hence the
        // doubled escaping.
        assertEquals("\"{\\\"title\\\":\\\"Sample\\\",\\\"theme\\\":\\\"blue\\\"}\"", sample.lastMessage());
        JsCallback remote = answer(plugin, "getMeta", "[\"{url: '" + base + "/meta', params: {app_id: 'demo'}, timeout: 3000}\"]");
        assertEquals("\"{\\\"title\\\":\\\"Demo\\\",\\\"theme\\\":\\\"blue\\\"}\"", remote.lastMessage());
        JsCallback unknown = answer(plugin, "getMeta", "[\"{url: '" + base + "/meta', params: {app_id: 'nobody'}, timeout: 3000}\"]");
        assertEquals("\"-1098unknown app_id\"", unknown.lastMessage());
        // Without a timeout the unknown app_id must give the same -1098 message as with one.
        assertEquals(unknown.lastMessage(), answer(plugin, "getMeta", "[\"{url: '" + base + "/meta', params: {app_id: 'nobody'}}\"]").lastMessage());
        // The socket is bound but never accepted or read, so nothing answers the request and the
        // 300 ms timeout must end it; try-with-resources closes the socket afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            JsCallback slow = answer(plugin, "getMeta", "[\"{url: 'http://127.0.0.1:" + silent.getLocalPort()
                    + "/meta', params: {app_id: 'other'}, timeout: 300}\"]");
            assertEquals("\"请求超时\"", slow.lastMessage());
        }
    }
}
