/* Stand-in for the OkGo HTTP library on OkHttp (see README). */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;

public abstract class Request<T, R extends Request> {
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;

    protected Request(String url) { this.url = url; }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    private Call newCall() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return OkGo.getInstance().getOkHttpClient()
                .newCall(new okhttp3.Request.Builder().url(builder.build()).tag(tag).build());
    }

    public okhttp3.Response execute() throws IOException { return newCall().execute(); }

    /** Downloads in the background; the callback hears on the main thread. */
    @SuppressWarnings("unchecked")
    public void execute(FileCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callback.onStart((Request<File, ? extends Request>) this));
        Call call;
        try {
            call = newCall();
        } catch (RuntimeException e) {
            main.post(() -> callback.onError(com.lzy.okgo.model.Response.error(null, e)));
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) { main.post(() -> callback.onError(com.lzy.okgo.model.Response.error(null, e))); }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // Any status outside 2xx becomes an error here, while OkGo itself treats only
                    // 404 and 5xx as network errors and hands other answers to convertResponse.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File body = callback.convertResponse(response);
                    main.post(() -> callback.onSuccess(com.lzy.okgo.model.Response.success(body, response)));
                } catch (Throwable e) {
                    main.post(() -> callback.onError(com.lzy.okgo.model.Response.error(response, e)));
                } finally {
                    response.close();
                }
            }
        });
    }
}
