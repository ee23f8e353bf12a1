/*
 * Registers a TbsListener that stores the X5 install outcome in AppPrefs, then starts X5 setup
 * with the caller's callback. The listener is set before initX5Environment, so an install that
 * finishes during that setup is already being watched.
 */
package com.zalrevio.tbslib;

import android.Manifest;
import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.zalrevio.core.utils.AppPrefs;
import com.zalrevio.core.utils.PrefsHelper;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Starts the X5 core and saves whether the SDK reports a core installed.
 */
public final class TbsInitializer {
    /**
     * These are the permissions the X5 core needs, exposed for callers to request. Nothing in this
     * class checks them.
     */
    public static final String[] MUST_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Any of these codes saves true. Any other code saves false, overwriting an earlier true.
     */
    private static final List<Integer> INSTALL_SUCCESS_CODES = Arrays.asList(
            TbsListener.ErrorCode.DOWNLOAD_INSTALL_SUCCESS,
            TbsListener.ErrorCode.COPY_INSTALL_SUCCESS,
            TbsListener.ErrorCode.INCRUPDATE_INSTALL_SUCCESS,
            TbsListener.ErrorCode.INSTALL_SUCCESS_AND_RELEASE_LOCK,
            TbsListener.ErrorCode.TPATCH_INSTALL_SUCCESS,
            TbsListener.ErrorCode.DECOUPLE_TPATCH_INSTALL_SUCCESS);

    private TbsInitializer() {
    }

    public static void init(Context context, QbSdk.PreInitCallback callback) {
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int code) {
            }

            @Override
            public void onInstallFinish(int code) {
                Timber.d("x5 install finished: %d", code);
                // Each install-finish event overwrites the saved flag with the latest outcome.
                PrefsHelper.getPrefs(AppPrefs.class).setX5Install(INSTALL_SUCCESS_CODES.contains(code));
            }

            @Override
            public void onDownloadProgress(int progress) {
            }
        });
        QbSdk.initX5Environment(context, callback);
    }
}
