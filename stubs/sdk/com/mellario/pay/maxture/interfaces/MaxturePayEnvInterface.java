// Stand-in for the Maxture pay SDK (outside code that can't be had here): the pay environment.
package com.mellario.pay.maxture.interfaces;

public interface MaxturePayEnvInterface {
    void initEnv();

    String getPayCls();
}
