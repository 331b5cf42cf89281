/* Stand-in for the IM SDK's connection listener (not served). code -3: the account logged in elsewhere (kicked off). */
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {
    void onDisconnect(int code, String info);

    void onReConnecting();

    void onReConnected();
}
