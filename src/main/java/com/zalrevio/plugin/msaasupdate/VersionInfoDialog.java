/*
 * Holds the activity, the APK url and the channel. show builds a two-button QMUI message dialog
 * that names the channel. Cancel only dismisses the dialog. Update dismisses it and then lets the
 * system open the url through an ACTION_VIEW intent.
 */
package com.zalrevio.plugin.msaasupdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

/**
 * Offers a new APK; confirming opens its url. Built when shown, on the UI thread.
 */
public class VersionInfoDialog {
    private final Activity activity;
    private final String url;
    private final String channel;

    public VersionInfoDialog(Activity activity, String url, String channel) {
        this.activity = activity;
        this.url = url;
        this.channel = channel;
    }

    public void show() {
        new QMUIDialog.MessageDialogBuilder(activity)
                .setTitle("发现新版本")
                .setMessage("渠道: " + channel + "\n是否下载新版本？")
                .addAction("取消", (dialog, which) -> dialog.dismiss())
                .addAction("更新", (dialog, which) -> {
                    dialog.dismiss();
                    // If no installed app handles the url, startActivity throws
                    // ActivityNotFoundException.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                })
                .show();
    }
}
