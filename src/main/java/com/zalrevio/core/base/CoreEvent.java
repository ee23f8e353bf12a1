package com.zalrevio.core.base;

import org.greenrobot.eventbus.EventBus;

/**
 * An app-wide event on the default EventBus: a code and a message.
 */
public class CoreEvent {
    public final int code;
    public final String msg;

    public CoreEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static void post(int code, String msg) {
        EventBus.getDefault().post(new CoreEvent(code, msg));
    }
}
