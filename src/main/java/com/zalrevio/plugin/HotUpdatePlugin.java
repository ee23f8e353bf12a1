/*
 * Names the web dir, files/www, and copies a meta.json found there into the per-app_id meta file
 * that MSaaSHelper keeps. injectMeta reports exactly one outcome through its callback.
 * MSaaSHelper.preCordovaLoad moves staged packages into this same dir, which is how a package's
 * meta.json arrives there.
 */
package com.zalrevio.plugin;

import android.app.Activity;
import android.content.Context;

import com.zalrevio.core.utils.GsonInit;
import com.zalrevio.plugin.msaasupdate.MSaaSHelper;
import com.zalrevio.plugin.msaasupdate.MetaEntity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Where an updated web app lives, and how its meta becomes the local one.
 */
public final class HotUpdatePlugin {
    /** The meta file a web package may carry, in the shape of MetaEntity. */
    public static final String META_FILE = "meta.json";

    public interface OnInjectMetaCallback {
        void onMetaFileNotFound();

        void onSuccess();

        void onError(String error);
    }

    private HotUpdatePlugin() {
    }

    public static String getWebDir(Context context) {
        return new File(context.getFilesDir(), "www").getAbsolutePath();
    }

    public static void injectMeta(Activity activity, OnInjectMetaCallback callback) {
        File metaFile = new File(getWebDir(activity), META_FILE);
        // With no meta.json present, nothing is saved and only onMetaFileNotFound is called.
        if (!metaFile.isFile()) {
            callback.onMetaFileNotFound();
            return;
        }
        try {
            // Bad JSON throws here. A meta without params fails in getPath on the next line. Both
            // cases end in onError with the exception's text.
            MetaEntity entity = GsonInit.fromJson(new String(Files.readAllBytes(metaFile.toPath()), StandardCharsets.UTF_8), MetaEntity.class);
            // The meta is saved under its own app_id's path, where checkMetaUpdate and readMeta
            // will look for it.
            MSaaSHelper.saveMeta(MSaaSHelper.getPath(activity, entity.getParams()), entity);
            callback.onSuccess();
        } catch (Exception e) {
            callback.onError(e.toString());
        }
    }
}
