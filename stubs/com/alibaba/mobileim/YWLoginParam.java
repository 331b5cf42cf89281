/* Stand-in for the IM SDK's login parameter (not served). */
package com.alibaba.mobileim;

public class YWLoginParam {
    private final String mUserId;
    private final String mPassword;

    private YWLoginParam(String userId, String password) {
        mUserId = userId;
        mPassword = password;
    }

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam(userId, password);
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPassword() {
        return mPassword;
    }
}
