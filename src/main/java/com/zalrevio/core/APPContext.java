package com.zalrevio.core;

import android.app.Application;

/**
 * The application: keeps itself for code that has no Context at hand.
 */
public class APPContext extends Application {
    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Application get() {
        return instance;
    }
}
