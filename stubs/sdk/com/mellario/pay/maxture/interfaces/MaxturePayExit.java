// Stand-in for the Maxture pay SDK (outside code that can't be had here): the exit callback.
package com.mellario.pay.maxture.interfaces;

public interface MaxturePayExit {
    void gameExit();
}
