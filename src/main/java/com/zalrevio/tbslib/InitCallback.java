/*
 * Receives the QbSdk pre-init callbacks, but both handlers are empty, so the notifications have no
 * effect.
 */
package com.zalrevio.tbslib;

import com.tencent.smtt.sdk.QbSdk;

public class InitCallback implements QbSdk.PreInitCallback {
    /**
     * An empty body means core-init completion triggers nothing here.
     */
    @Override
    public void onCoreInitFinished() {

    }

    /**
     * 预初始化结束
     *
     * @param isX5 是否使用X5内核
     */
    @Override
    public void onViewInitFinished(boolean isX5) {

    }
}
