/* Stand-in for the IM SDK's auto-login store (not served): the user id of the last login in this process,
 * cleared on logout. */
package com.alibaba.mobileim.utility;

public class IMAutoLoginInfoStoreUtil {
    private static volatile String sLoginUserId;

    public static String getLoginUserId() {
        return sLoginUserId;
    }

    public static void saveLoginInfo(String userId) {
        sLoginUserId = userId;
    }
}
