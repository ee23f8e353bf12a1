package com.zalrevio.plugin.x5engine;

import android.app.Application;

import com.tencent.smtt.sdk.QbSdk;
import com.zalrevio.core.utils.AppPrefs;
import com.zalrevio.core.utils.PrefsHelper;
import com.zalrevio.tbslib.InitCallback;
import com.zalrevio.tbslib.TbsInitializer;

/**
 * Starts X5 when the saved choice (MX5Helper.useX5Engine) says so, else keeps the system web view.
 */
public final class AppInitImpl {
    private AppInitImpl() {
    }

    public static void initTbs(Application application) {
        if (PrefsHelper.getPrefs(AppPrefs.class).isUseX5Engine()) {
            TbsInitializer.init(application, new InitCallback());
        } else {
            QbSdk.forceSysWebView();
        }
    }
}
