/*
 * Adapts the SDK's exit callback to EpsAppExit: when the SDK calls gameExit, the wrapped appExit
 * runs.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.maxture;

import com.mellario.pay.maxture.interfaces.MaxturePayExit;

/**
 * Maxture用退出回调接口定义
 */
final class ExitCallbackAdapter implements MaxturePayExit {
    final MaxturePayBridge bridge;
    final EpsAppExit exitCallback;

    ExitCallbackAdapter(MaxturePayBridge bridge, EpsAppExit callBack) {
        this.bridge = bridge;
        this.exitCallback = callBack;
    }

    @Override
    public final void gameExit() {
        exitCallback.appExit();
    }
}
