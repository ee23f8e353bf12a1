/*
 * Talks to the update server and keeps one meta file per app_id under files/meta. downLoadMeta
 * fetches a meta, saves it and answers its data. checkMetaUpdate compares the saved
 * metadata_version with the server's map of versions. readMeta answers the saved data, or null
 * until a download or an injected meta has written the file. preCordovaLoad swaps a staged web
 * package into the web dir before the page loads.
 */
package com.zalrevio.plugin.msaasupdate;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.utils.IOUtils;
import com.zalrevio.core.utils.GsonInit;
import com.zalrevio.plugin.HotUpdatePlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.Response;
import timber.log.Timber;

/**
 * APK and meta checks against the server, local meta files, staged web packages.
 */
public final class MSaaSHelper {
    /**
     * This is the key in the saved params that holds the server's version. It is package-visible
     * so that other classes in the package can read it too.
     */
    static final String METADATA_VERSION = "metadata_version";
    private static final String APP_ID = "app_id";

    private MSaaSHelper() {
    }

    /**
     * An empty or null url gives null instead of a dialog, so callers must check before calling
     * show.
     */
    public static VersionInfoDialog checkVersionUpdate(Activity activity, String url, String channel) {
        return TextUtils.isEmpty(url) ? null : new VersionInfoDialog(activity, url, channel);
    }

    /**
     * True when there is no local meta, or the server's metadata_version for this app_id differs
     * from the one saved with it.
     */
    public static boolean checkMetaUpdate(Activity activity, MetaConfig config, Map<String, String> metadataVersion) {
        // A missing or unparsable file reads as null, and that counts as needing an update.
        MetaEntity local = readEntity(getPath(activity, config.getParams()));
        if (local == null) {
            return true;
        }
        // The lookup uses this config's app_id. For example, with the map {"x": "3"} and app_id
        // "x", a saved "2" gives true and a saved "3" gives false. If the map has no entry for the
        // app_id, the result is false.
        String remote = metadataVersion == null ? null : metadataVersion.get(config.getParams().get(APP_ID));
        return remote != null && !remote.equals(local.getParams().get(METADATA_VERSION));
    }

    /**
     * Asks the server for the meta (synchronously), saves it and answers its data.
     */
    public static void downLoadMeta(Activity activity, MetaConfig config, MSaaSCallback callback) {
        // execute blocks until the server answers, so this must run off the UI thread.
        GetRequest<String> request = OkGo.get(config.getUrl());
        // Every config param goes into the query, app_id included.
        for (Map.Entry<String, String> entry : config.getParams().entrySet()) {
            request.params(entry.getKey(), entry.getValue());
        }
        Response response;
        try {
            response = request.execute();
        } catch (Exception e) {
            Timber.e(e);
            callback.fail(MSaaSUpdate.CODE_META_REQUEST_ERROR, e.toString());
            return;
        }
        try {
            // A non-2xx status is reported with the same code as a network failure, and the
            // message carries the HTTP status.
            if (!response.isSuccessful() || response.body() == null) {
                callback.fail(MSaaSUpdate.CODE_META_REQUEST_ERROR, "接口请求错误,错误码" + response.code());
                return;
            }
            JsonObject result = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // A reply without "code", or a body that is not an object, throws and is reported as
            // -1.
            int code = result.get("code").getAsInt();
            // A non-zero code in the reply body is a server-side refusal, reported with its msg or
            // with an empty message.
            if (code != 0) {
                callback.fail(MSaaSUpdate.CODE_META_TENANT_ERROR, result.has("msg") ? result.get("msg").getAsString() : "");
                return;
            }
            // The params are copied into a new map, so adding metadata_version does not change the
            // config's own map.
            LinkedTreeMap<String, String> params = new LinkedTreeMap<>();
            params.putAll(config.getParams());
            // Without a version in the reply, the saved params lack one. checkMetaUpdate then
            // counts any version the server lists for this app_id as an update.
            if (result.has(METADATA_VERSION)) {
                params.put(METADATA_VERSION, result.get(METADATA_VERSION).getAsString());
            }
            MetaEntity entity = new MetaEntity(params, result.get("data"));
            // The meta is written before success is reported. saveMeta logs write errors instead
            // of throwing.
            saveMeta(getPath(activity, params), entity);
            // JS receives only the data part, not the params.
            callback.success(GsonInit.toJson(entity.getData()));
        } catch (Exception e) {
            Timber.e(e);
            callback.fail(-1, e.toString());
        } finally {
            // The response is closed on every path once execute has returned.
            response.close();
        }
    }

    /**
     * The local meta file of the params' app_id.
     */
    public static String getPath(Activity activity, Map<String, String> params) {
        String appId = params.get(APP_ID);
        // An empty or missing app_id maps to default.json. Lowercasing sends "Demo" and "demo" to
        // the same file, files/meta/demo.json.
        String name = TextUtils.isEmpty(appId) ? "default" : appId.toLowerCase();
        return new File(activity.getFilesDir(), "meta/" + name + ".json").getAbsolutePath();
    }

    public static String readMeta(String path) {
        MetaEntity entity = readEntity(path);
        return entity == null ? null : GsonInit.toJson(entity.getData());
    }

    public static void saveMeta(String path, MetaEntity entity) {
        File file = new File(path);
        // This creates files/meta on the first save.
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), GsonInit.toJson(entity).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    private static MetaEntity readEntity(String path) {
        File file = new File(path);
        // A missing file gives null without logging, while a parse failure is logged. Callers see
        // both as "no meta".
        if (!file.isFile()) {
            return null;
        }
        try {
            return GsonInit.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), MetaEntity.class);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Before the page loads: a web package staged in files/hotupdate replaces the web dir.
     */
    public static void preCordovaLoad(Activity activity) {
        File hotupdate = new File(activity.getFilesDir(), "hotupdate");
        // With nothing staged, the current web dir stays as it is.
        if (!hotupdate.exists()) {
            return;
        }
        File webDir = new File(HotUpdatePlugin.getWebDir(activity));
        // The old web dir is deleted first, so the rename below has no existing target to collide
        // with.
        IOUtils.delFileOrFolder(webDir);
        // If the move fails it is only logged, and hotupdate stays in place for the next call.
        if (!hotupdate.renameTo(webDir)) {
            Timber.e("can't move %s to %s", hotupdate, webDir);
        }
    }
}
