/*
 * Runs a Cordova plugin that checks a version endpoint for a native app upgrade, a downloadable
 * web bundle and new metadata, and answers four actions: checkAppUpgrade, getMeta,
 * resourceUpdateProcess and useResourceRightnow. checkUpdate runs on the Cordova thread pool and
 * may start an OkGo download whose callbacks call updateWWWFile, which unzips into the web
 * directory (forced) or into a "temp" copy that then replaces filesDir/hotupdate. A forced check
 * that arrives while an unzip is in progress waits on this object's monitor until updateWWWFile
 * notifies it, using the onZip, hasWait and mIsNotify fields. Progress codes are pushed to a
 * listener callback that resourceUpdateProcess registers.
 */
package com.zalrevio.plugin.msaasupdate;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.IOUtils;
import com.zalrevio.core.APPContext;
import com.zalrevio.core.activity.SplashActivity;
import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.base.CoreEvent;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.GsonInit;
import com.zalrevio.core.utils.StrUtils;
import com.zalrevio.core.utils.SystemHelper;
import com.zalrevio.plugin.HotUpdatePlugin;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

/**
 * Keeps its per-instance state in fields shared between the thread-pool task, download callbacks
 * and UI-thread runnables; the static fields are shared by every instance.
 */
public class MSaaSUpdate extends BaseCordovaPlugin {
    private Disposable disposable;
    private CallbackWrapper resourceUpdateProcessCallback;
    private boolean isDownloadStartCalled;
    private boolean mIsNotify;
    private boolean hasWait;
    private Disposable closeSplashDisposable;

    /**
     * Web bundle URL last downloaded; a non-forced update skips a URL equal to it, and it is set
     * back to null after a download error, an unzip failure or a reload so the same URL can be
     * fetched again.
     */
    private static String lastWebUrl;
    public static int failTime;

    /**
     * Codes reported to resourceUpdateProcessCallback; checkUpdate and updateWWW also reuse some
     * of these numbers on the checkAppUpgrade callback.
     */
    public static final int resDownloadStart = 1;
    public static final int resDownloadProgress = 2;
    public static final int resDownloadComplete = 3;
    public static final int resUnzipComplete = 4;
    public static final int resUpdateFail = 5;
    public static final int resFileAlreadyExist = 6;

    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static long lastShowTime = 0;

    @Override
    protected boolean onExecute(String action, JSONArray args, final CallbackWrapper callback) throws JSONException {
        switch (action) {
            case "checkAppUpgrade":
                checkAppUpgrade(args, callback);
                return true;
            case "getMeta":
                getMeta(args, callback);
                return true;
            case "resourceUpdateProcess":
                resourceUpdateProcess(callback);
                return true;
            case "useResourceRightnow":
                useResourceRightnow(args, callback);
                return true;
        }
        return false;
    }

    private void checkAppUpgrade(JSONArray args, final CallbackWrapper callback) throws JSONException {
        Timber.e("checkUpdate = " + args);
        final UpdateConfig config = GsonInit.fromJson(args.getString(0), UpdateConfig.class);
        cordova.getThreadPool().submit(() -> checkUpdate(callback, config));
    }

    /**
     * Meta failure codes for which no "get_remote_meta_*" event is posted.
     */
    public static int CODE_META_REQUEST_ERROR = -1099;
    public static int CODE_META_TENANT_ERROR = -1098;

    /**
     * Synchronized because failures can be counted from several threads. A toast is shown only on
     * every third failure (3, 6, 9...) and only if more than 3500 ms have passed since the last
     * one; e.g. a third failure 1000 ms after a toast shows nothing and the next chance is the
     * sixth.
     */
    public static synchronized void addFailTime(){
        failTime++;
        if(failTime % 3 == 0){
            if(System.currentTimeMillis() - lastShowTime > 3500 ) {
                lastShowTime = System.currentTimeMillis();
                mHandler.post(() -> Toast.makeText(APPContext.get(), "您的网络状况似乎不太好", Toast.LENGTH_LONG).show());
            }
        }
        Timber.d("failTime is %s", failTime);
    }

    /**
     * Does nothing unless isForceUpdate; otherwise it reads the activity's own declared field
     * "loadErrorView" by reflection on the UI thread, and if the field is absent the exception is
     * only logged.
     */
    private void showErrorView(boolean isForceUpdate){
        if (isForceUpdate) {
            activity.runOnUiThread(() -> {
                try {
                    Field loadErrorViewField = activity.getClass().getDeclaredField("loadErrorView");
                    loadErrorViewField.setAccessible(true);
                    View loadErrorView = (View) loadErrorViewField.get(activity);
                    loadErrorView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    Timber.e("showErrorView: %s", ex.getMessage());
                }
            });
            Timber.e("show error view");
        }
    }

    /**
     * Synchronized on this, so a second call can only enter while the first is inside wait(),
     * which releases the monitor; that is exactly when hasWait is true.
     */
    private synchronized void checkUpdate(final CallbackWrapper callback, final UpdateConfig config) {
        try {
            LinkedTreeMap<String, String> versionParamsMap = config.version.getParams();
            GetRequest<String> request = OkGo.get(config.version.getUrl());
            // Adds is_tenant=1 only when the caller did not send it; this changes the config's own
            // map.
            if (!versionParamsMap.containsKey("is_tenant")) {
                versionParamsMap.put("is_tenant", "1");
            }
            for (Map.Entry<String, String> entry : versionParamsMap.entrySet()) {
                request.params(entry.getKey(), entry.getValue());
            }
            request.params("platform", "Android")
                    .params("channel", Build.MANUFACTURER.toLowerCase())
                    .params("app_version", SystemHelper.getVersionName(activity))
                    .params("client", "app");
            Response response;
            try {
                // Blocking execute is fine here because checkAppUpgrade runs this on the thread
                // pool.
                response = request.execute();
            } catch (Exception e) {
                Timber.e(e);
                callback.error(e.toString());
                CoreEvent.post(1300, "get_app_upgrade_info_fail_request_no_reach_server");
                addFailTime();
                showErrorView(true);
                return;
            }
            if (response.isSuccessful() && response.body() != null) {
                String result = response.body().string();
                VersionEntity versionEntity = GsonInit.fromJson(result, VersionEntity.class);
                // Any code other than 0 is a failure; the message is the code followed by msg,
                // e.g. 1001 and "bad" give "1001bad".
                if (versionEntity.getCode() != 0) {
                    callback.error(versionEntity.getCode() + versionEntity.getMsg());
                    CoreEvent.post(1300, "get_app_upgrade_info_fail");
                    showErrorView(true);
                    return;
                }
                CoreEvent.post(1300, "get_app_upgrade_info_success");
                VersionEntity.DataBean data = versionEntity.getData();
                String url = data.apk_url;
                // apk_url wins; app_url is used only when apk_url is null or empty.
                if (TextUtils.isEmpty(url)) {
                    url = data.app_url;
                }
                VersionInfoDialog versionInfoDialog = MSaaSHelper.checkVersionUpdate(activity, url, data.getChannel());
                // A non-null dialog means a native upgrade is offered: the URL and channel are
                // saved to default preferences, code 1 is sent, and the web bundle and meta steps
                // are skipped.
                if (versionInfoDialog != null) {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("MPaaS_UPDATE_URL", url).apply();
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("MPaaS_UPDATE_CHANNEL", data.getChannel()).apply();
                    callback.success(1, url, data.getChannel());
                    runOnUiThread(versionInfoDialog::show);
                    return;
                }
                // A forced update first cancels any bundle download tagged with this class, then,
                // if an unzip is under way, waits for updateWWWFile to notify before deleting
                // filesDir/hotupdate.
                if(config.forceUpdate){
                    OkGo.getInstance().cancelTag(MSaaSUpdate.class);
                    if(onZip){
                        // Only one caller may wait; a further forced call made while one is
                        // waiting is refused.
                        if(hasWait){
                            Timber.d("has www update but isForceUpdate hasWait = %s", hasWait);
                            callback.defError("请勿在forceUpdate为true时连续调用checkUpdate接口");
                            showErrorView(true);
                            return;
                        }
                        try {
                            synchronized (this) {
                                // mIsNotify tells updateWWWFile that a thread is waiting and must
                                // be woken after the unzip.
                                mIsNotify = true;
                                Timber.d("has updateWWW thread wait");
                                hasWait = true;
                                wait();
                                hasWait = false;
                            }
                        } catch (InterruptedException e) {
                            Timber.e(e);
                        }
                    }
                    File file = new File(activity.getFilesDir().getAbsolutePath()+"/hotupdate");
                    if(file.exists()){
                        IOUtils.delFileOrFolder(file);
                        Timber.e("del hotupdate");
                    }
                }
                // A non-empty zip URL starts a download; isDownloadStartCalled is reset so the
                // listener gets exactly one resDownloadStart for this download, sent here or from
                // the download callbacks.
                boolean hasWwwResource = !TextUtils.isEmpty(data.getWebapp_zip_url());
                if (hasWwwResource) {
                    isDownloadStartCalled = false;
                    callback.keep(true).success(resDownloadProgress, data.getWebapp_zip_url());
                    if(resourceUpdateProcessCallback != null && !isDownloadStartCalled) {
                        isDownloadStartCalled = true;
                        resourceUpdateProcessCallback.keep(true).success(resDownloadStart, "resDownloadStart");
                    }
                    updateWWW(data.getWebapp_zip_url(), activity, callback, config.forceUpdate);
                }
                // The server's web bundle version is sent with the meta request as
                // app_assets_version.
                config.meta.getParams().put("app_assets_version", data.getWebapp_version());
                boolean checkMetaUpdateRet = MSaaSHelper.checkMetaUpdate(activity, config.meta, data.getMetadata_version());
                if (checkMetaUpdateRet) {
                    MSaaSHelper.downLoadMeta(activity, config.meta, new MSaaSCallback() {
                        @Override
                        public void success(String meta) {
                            CoreEvent.post(1300, "get_remote_meta_success_in_upgrade_check");
                            // Meta arrives as code 4 on the kept checkAppUpgrade callback,
                            // possibly after the final result below.
                            callback.keep(true).success(4, meta);
                        }

                        @Override
                        public void fail(int code, String msg) {
                            if(CODE_META_REQUEST_ERROR != code && CODE_META_TENANT_ERROR != code) {
                                CoreEvent.post(1300, "get_remote_meta_fail_in_upgrade_check");
                            }
                            callback.keep(true).error(code + msg);
                        }
                    });
                } else {
                    Timber.d("no_need_get_remote_meta_in_upgrade_check");
                    CoreEvent.post(1300, "no_need_get_remote_meta_in_upgrade_check");
                }
                // With a forced bundle update the final answer comes later from reload or from a
                // download/unzip error, so nothing more is sent here.
                if (hasWwwResource && config.forceUpdate) {
                    return;
                }
                Timber.d("call onResult");
                // Final answer: code resUpdateFail (5) with whether a meta download was started.
                callback.success(resUpdateFail, checkMetaUpdateRet);
            } else {
                // A non-2xx or bodyless response is closed and reported with its HTTP status code.
                response.close();
                callback.error(response.code() + "接口请求错误,错误码");
                CoreEvent.post(1300, "get_app_upgrade_info_fail");
                showErrorView(true);
            }
        } catch (Throwable ex){
            showErrorView(true);
            Timber.e(ex);
            callback.error(ex.toString());
            CoreEvent.post(1300, "get_app_upgrade_info_fail");
        }
    }

    /**
     * 更新www
     * @param isForceUpdate true:强制更新，直接覆盖文件；false：非强制更新，先拷贝原有web目录的内容，然后再覆盖文件
     */
    void updateWWW(final String url, final Activity activity, final CallbackWrapper callback, final boolean isForceUpdate) {
        //非强制更新时，同一地址不重复下载
        if (!isForceUpdate && TextUtils.equals(lastWebUrl, url)) {
            // The URL is remembered before the download starts, so a repeat non-forced call with
            // the same URL during the download is skipped as well.
            Timber.d("has lastWebUrl");
            return;
        }
        lastWebUrl = url;
        OkGo.<File>get(url)
                .tag(MSaaSUpdate.class)
                .execute(new FileCallback(FileManager.getTempDir(activity).getPath(), null) {

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        Timber.d("start download www");
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        // Sizes are sent in KB by integer division, e.g. 2,560,000 of 5,120,000
                        // bytes gives 2500 and 5000.
                        callback.keep(true).success(resDownloadComplete, progress.currentSize/1024, progress.totalSize/1024);
                        if(resourceUpdateProcessCallback != null){
                            // Covers the listener being registered after checkUpdate already
                            // passed its own start notice.
                            if(!isDownloadStartCalled) {
                                isDownloadStartCalled = true;
                                resourceUpdateProcessCallback.keep(true).success(resDownloadStart, "resDownloadStart");
                            }
                            resourceUpdateProcessCallback.keep(true).success(resDownloadProgress, progress.currentSize/1024, progress.totalSize/1024);
                        }
                        Timber.d(progress.currentSize/1024+" / "+progress.totalSize/1024);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                        if(resourceUpdateProcessCallback != null){
                            if(!isDownloadStartCalled) {
                                isDownloadStartCalled = true;
                                resourceUpdateProcessCallback.keep(true).success(resDownloadStart, "resDownloadStart");
                            }
                            resourceUpdateProcessCallback.keep(true).success(resDownloadComplete, "resDownloadComplete");
                        }
                        // Unzipping runs in this callback; resDownloadComplete is reported before
                        // it starts.
                        updateWWWFile(response.body(), callback, isForceUpdate);
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<File> response) {
                        if(resourceUpdateProcessCallback != null){
                            resourceUpdateProcessCallback.keep(true).success(resUpdateFail, "下载失败");
                        }
                        // Falls back to the exception's message when the response has no message.
                        String errorMessage = TextUtils.isEmpty(response.message()) ? response.getException().getMessage() : response.message();
                        callback.error(response.code(), errorMessage);
                        showErrorView(isForceUpdate);
                        lastWebUrl = null;
                    }
                });
    }

    /**
     * 更新www
     * @param isForceUpdate true:强制更新，直接覆盖文件；false：非强制更新，先拷贝原有web目录的内容，然后再覆盖文件
     */
    private void updateWWWFile(File file, CallbackWrapper callback, boolean isForceUpdate) {
        File unzipFile;
        // onZip stays true until the unzip ends, so a forced checkUpdate arriving meanwhile waits
        // instead of deleting the directories in use.
        onZip = true;
        if(isForceUpdate){//强制更新，不拷贝原来的资源，直接解压（覆盖）
            unzipFile = new File(HotUpdatePlugin.getWebDir(activity));
        } else {//非强制更新，拷贝原来的资源
            // Non-forced: the current web directory is copied into filesDir/temp (after clearing
            // it) and the zip is unpacked over the copy, so files not in the zip are kept.
            unzipFile = new File(activity.getFilesDir().getAbsolutePath()+"/temp");
            File hotupdate = new File(HotUpdatePlugin.getWebDir(activity));
            IOUtils.delFileOrFolder(unzipFile);
            FileManager.copy(hotupdate, unzipFile);
            Timber.d("copy updateWWW success");
        }
        boolean unzipRet = FileManager.unZip(file, unzipFile);
        Timber.d("unzip updateWWW success");
        if (!unzipRet) {
            if (resourceUpdateProcessCallback != null){
                resourceUpdateProcessCallback.keep(true).success(resUpdateFail, "文件解压失败");
            }
            callback.error(file.getPath() + " 文件解压失败");
            lastWebUrl = null;
            showErrorView(isForceUpdate);
            onZip = false;
            // Woken unconditionally so a forced checkUpdate waiting on this unzip does not stay
            // blocked after a failure.
            synchronized (this) { notify(); }
            return;
        }
        // Forced updates were unpacked in place and need meta injection and a reload; otherwise
        // the prepared temp directory replaces filesDir/hotupdate by rename, leaving the running
        // page alone until useResourceRightnow.
        if(isForceUpdate){
            injectMeta(callback);
        } else {
            File hotupdate = new File(activity.getFilesDir().getAbsolutePath() + "/hotupdate");
            IOUtils.delFileOrFolder(hotupdate);
            unzipFile.renameTo(hotupdate);
        }
        try {
            synchronized (this) {
                if(mIsNotify) {
                    mIsNotify = false;
                    Timber.d("notify updateWWW thread");
                    notify();
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        onZip = false;
        if (resourceUpdateProcessCallback != null){
            resourceUpdateProcessCallback.keep(true).success(resUnzipComplete, "resUnzipComplete");
        }
    }

    /**
     * Reloads whether injection succeeds, finds no meta file or fails, so the forced update always
     * ends in a reload answer.
     */
    private void injectMeta(CallbackWrapper callback) {
        HotUpdatePlugin.injectMeta(activity, new HotUpdatePlugin.OnInjectMetaCallback() {
            @Override
            public void onMetaFileNotFound() {
                reload(callback);
            }

            @Override
            public void onSuccess() {
                reload(callback);
            }

            @Override
            public void onError(String error) {
                reload(callback);
            }
        });
    }

    /**
     * Runs on the UI thread because it touches the WebView; the reload method is found by
     * reflection on the view's public methods. Success clears lastWebUrl and sends the only
     * success answer of a forced update.
     */
    private void reload(CallbackWrapper callback) {
        activity.runOnUiThread(() -> {
            try {
                webView.clearCache();
                webView.clearHistory();
                webView.getView().getClass().getMethod("reload").invoke(webView.getView());
                lastWebUrl = null;
                callback.success();
            } catch (Exception e) {
                callback.error(StrUtils.transformThrowable(e));
            }
        });
    }

    /**
     * Read by checkUpdate on another thread to decide whether to wait for an unzip.
     */
    private boolean onZip;

    /**
     * Looks for meta in three places in order: the saved local file for these params, the bundled
     * default_meta.json when its params match the request, and finally a remote download with an
     * optional timeout.
     */
    private synchronized void getMeta(JSONArray args, final CallbackWrapper callback) throws JSONException {
        Timber.e("getMeta = " + args);
        final MetaConfig metaConfig = GsonInit.fromJson(args.getString(0), MetaConfig.class);
        LinkedTreeMap<String, String> params = metaConfig.getParams();
        String path = MSaaSHelper.getPath(activity, params);
        Timber.d(path + ":" + args);
        String localMeta = MSaaSHelper.readMeta(path);
        if (!TextUtils.isEmpty(localMeta)) {
            callback.success(localMeta);
            CoreEvent.post(1300, "found_local_meta");
            return;
        }
        InputStream inputStream = null;
        try {
            inputStream = activity.getAssets().open("default_meta.json");
            byte[] bytes = Okio.buffer(Okio.source(inputStream)).readByteArray();
            MetaEntity metaEntity = GsonInit.fromJson(new String(bytes), MetaEntity.class);
            LinkedTreeMap<String, String> defaultMeta = metaEntity.getParams();
            boolean isEqualsMeta = true;
            // Every requested param must equal the default's; app_id is compared ignoring case,
            // e.g. "ABC" matches "abc". With no params the loop does not run and the default is
            // accepted.
            for (String key : params.keySet()) {
                String defaultValue = defaultMeta.get(key);
                String value = params.get(key);
                if ("app_id".equals(key)) {
                    defaultValue = defaultValue.toLowerCase();
                    value = value.toLowerCase();
                }
                if (!TextUtils.equals(defaultValue, value)) {
                    isEqualsMeta = false;
                    break;
                }
            }
            // A matching default is saved at the local path, so later calls return it from the
            // first check.
            if (isEqualsMeta) {
                localMeta = GsonInit.toJson(metaEntity.getData());
                MSaaSHelper.saveMeta(path, metaEntity);
                callback.success(localMeta);
                CoreEvent.post(1300, "found_local_meta");
                Timber.d("read default_meta.json success");
                return;
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        CoreEvent.post(1300, "not_found_local_meta");
        int timeout = metaConfig.getTimeout();
        // The timer is set before the download starts, so a fast answer finds it.
        if (timeout > 0) {
            // Whichever of the timer and the download finishes first clears disposable, so the
            // other sees null and does not answer the callback again.
            disposable = Observable.timer(timeout, TimeUnit.MILLISECONDS).subscribe(aLong -> {
                disposable = null;
                callback.error("请求超时");
                CoreEvent.post(1300, "get_remote_meta_time_out");
            });
        } else {
            // With no timeout a never-ending subscription keeps disposable non-null so the
            // download's result is still delivered.
            disposable = Observable.never().subscribe();
        }

        cordova.getThreadPool().submit(() -> {
            MSaaSHelper.downLoadMeta(activity, metaConfig, new MSaaSCallback() {
                @Override
                public void success(String meta) {
                    if(disposable!=null) {
                        disposable.dispose();
                        disposable = null;
                        callback.success(meta);
                    }
                    CoreEvent.post(1300, "get_remote_meta_success");
                }

                @Override
                public void fail(int code, String msg) {
                    if(disposable!=null) {
                        disposable.dispose();
                        disposable = null;
                        callback.error(code + msg);
                    }
                    if(CODE_META_REQUEST_ERROR != code && CODE_META_TENANT_ERROR != code) {
                        CoreEvent.post(1300, "get_remote_meta_error");
                    }
                }
            });
        });
    }

    /**
     * If filesDir/hotupdate already exists it answers resFileAlreadyExist at once; otherwise the
     * callback becomes the listener for codes 1 to 5 of the next download and unzip.
     */
    private void resourceUpdateProcess(CallbackWrapper callback) {
        File file = new File(activity.getFilesDir().getAbsolutePath()+"/hotupdate");
        if(file.exists()) {
            callback.success(resFileAlreadyExist, "resFileAlreadyExist");
        } else {
            resourceUpdateProcessCallback = callback;
        }
    }

    /**
     * Only works once a non-forced update has produced filesDir/hotupdate; the optional first
     * argument asks for a splash screen first.
     */
    private void useResourceRightnow(JSONArray array, CallbackWrapper callback) {
        File file = new File(activity.getFilesDir().getAbsolutePath()+"/hotupdate");
        if (file.exists()) {
            cordova.getThreadPool().submit(() -> {
                boolean needShowSplash = array.optBoolean(0, false);
                if (needShowSplash) {
                    SplashActivity.start(activity, true);
                    // A previous splash timer is disposed so only the latest one posts event 100
                    // after 20 seconds.
                    if (closeSplashDisposable != null) {
                        closeSplashDisposable.dispose();
                    }
                    closeSplashDisposable = Observable.timer(20, TimeUnit.SECONDS)
                            .subscribe(aLong ->
                                    CoreEvent.post(100,
                                            "MSaaSUpdate close splash"));
                }
                // Runs before reload so the WebView picks up the new hotupdate content.
                MSaaSHelper.preCordovaLoad(activity);
                reload(callback);
            });
        } else {
            callback.defError("hotupdate文件夹不存在");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending splash-close timer so it does not fire after destruction.
        if (closeSplashDisposable != null) {
            closeSplashDisposable.dispose();
        }
    }
}
