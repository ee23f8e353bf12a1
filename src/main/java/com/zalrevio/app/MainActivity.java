package com.zalrevio.app;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrevio.core.base.CoreEvent;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.plugin.HotUpdatePlugin;
import com.zalrevio.plugin.msaasupdate.MSaaSHelper;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;

import java.io.File;

/**
 * The app's start: loads the web app from the web dir, filled from the bundled one when empty.
 */
public class MainActivity extends CordovaActivity {
    /** Shown by MSaaSUpdate (found by reflection) when an update check fails. */
    private View loadErrorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MSaaSHelper.preCordovaLoad(this);
        File webIndex = new File(HotUpdatePlugin.getWebDir(this), "index.html");
        if (!webIndex.exists()) {
            FileManager.copyAssets(this, "www", webIndex.getParentFile());
        }
        loadUrl("file://" + webIndex.getAbsolutePath());

        TextView errorView = new TextView(this);
        errorView.setText(R.string.load_error);
        errorView.setBackgroundColor(0xFFFFFFFF);
        errorView.setVisibility(View.GONE);
        loadErrorView = errorView;
        addContentView(loadErrorView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public Object onMessage(String id, Object data) {
        if ("onPageFinished".equals(id)) {
            CoreEvent.post(100, "page finished");
        }
        return super.onMessage(id, data);
    }

    /**
     * A plugin that answers true to "dispatchTouchEvent" takes the touch (the map under the page).
     * Cordova 10's PluginManager.postMessage drops the plugins' answers, so each plugin is asked here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (appView != null) {
            PluginManager pluginManager = appView.getPluginManager();
            for (PluginEntry entry : pluginManager.getPluginEntries()) {
                if (Boolean.TRUE.equals(pluginManager.getPlugin(entry.service).onMessage("dispatchTouchEvent", ev))) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
