/* Stand-in for the IM SDK's login state (not served). */
package com.alibaba.mobileim.login;

public enum YWLoginState {
    idle, success, disconnect
}
