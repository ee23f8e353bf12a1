/*
 * Stores whether the X5 engine should be used and reports stored flags back to JavaScript. It also
 * reacts to a core event by requesting permissions and then initializing TBS. initialize must run
 * first, because it loads the preferences that onExecute reads and registers on the default
 * EventBus, which onDestroy undoes.
 */
package com.zalrevio.plugin;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.base.CoreEvent;
import com.zalrevio.core.utils.AppPrefs;
import com.zalrevio.core.utils.PermissionRequester;
import com.zalrevio.core.utils.PrefsHelper;
import com.zalrevio.plugin.x5engine.AppInitImpl;
import com.zalrevio.tbslib.TbsInitializer;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class MX5Helper extends BaseCordovaPlugin {

    private AppPrefs appPrefs;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        appPrefs = PrefsHelper.getPrefs(AppPrefs.class);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread; only code 100 acts, and TBS is initialized only after the
     * MUST_PERMISSIONS set is granted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoreEvent(CoreEvent event) {
        if (event.code == 100) {
            requestPermission(new PermissionRequester.Callback() {
                @Override
                public void granted() {
                    AppInitImpl.initTbs(activity.getApplication());
                }
            }, TbsInitializer.MUST_PERMISSIONS);
        }
    }

    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callback) throws JSONException {
        switch (action) {
            case "useX5Engine":
                // Both flags default to true when absent, so a call with no arguments enables X5
                // and shows the restart dialog.
                boolean useX5 = args.optBoolean(0, true);
                boolean autoExit = args.optBoolean(1, true);

                // The preference is written before the dialog, so it stays saved even if the user
                // cancels.
                appPrefs.setUseX5Engine(useX5);
                String message = String.format("%sX5内核，需重启APP后生效", useX5 ? "已启用" : "已关闭");

                if (autoExit) {
                    new QMUIDialog.MessageDialogBuilder(activity)
                            .setMessage(message)
                            .addAction("取消", (dialog, which) -> dialog.dismiss())
                            .addAction("确定", (dialog, which) -> {
                                // Confirming ends the process so the stored choice takes effect on
                                // the next launch.
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            })
                            .show();
                }

                // Answers JavaScript at once, without waiting for the dialog choice.
                callback.success(message);
                break;
            case "isX5Open":
                // Flags are returned as 1 or 0 rather than booleans.
                callback.success(appPrefs.isUseX5Engine() ? 1 : 0);
                break;
            case "isX5Install":
                callback.success(appPrefs.isX5Install() ? 1 : 0);
                break;
            default:
                break;
        }

        return true;
    }
}
