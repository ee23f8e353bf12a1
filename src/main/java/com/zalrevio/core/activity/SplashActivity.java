/*
 * Shows the splash layout as its own activity. When started with closeOnEvent, it listens on the
 * default EventBus and finishes on the main thread as soon as a CoreEvent with code 100 arrives.
 * It stops listening when destroyed.
 */
package com.zalrevio.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrevio.app.R;
import com.zalrevio.core.base.CoreEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A splash over the app while the page (re)loads; CoreEvent 100 closes it.
 */
public class SplashActivity extends AppCompatActivity {
    private static final String EXTRA_CLOSE_ON_EVENT = "closeOnEvent";

    public static void start(Activity activity, boolean closeOnEvent) {
        activity.startActivity(new Intent(activity, SplashActivity.class)
                .putExtra(EXTRA_CLOSE_ON_EVENT, closeOnEvent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_activity_splash);
        // A missing extra counts as true, so an Intent built without start() still closes on the
        // event.
        if (getIntent().getBooleanExtra(EXTRA_CLOSE_ON_EVENT, true)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoreEvent(CoreEvent event) {
        if (event.code == 100) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
