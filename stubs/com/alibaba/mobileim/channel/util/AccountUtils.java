/* Stand-in for the IM SDK's account id helper (not served).
 * A long id carries the app key in front of the user id, separated by ':'; the short id is the user id alone. */
package com.alibaba.mobileim.channel.util;

import com.alibaba.mobileim.YWAPI;

public class AccountUtils {

    public static String getShortUserID(String userId) {
        if (userId == null) {
            return null;
        }
        int index = userId.lastIndexOf(':');
        return index < 0 ? userId : userId.substring(index + 1);
    }

    public static String getLongUserID(String userId) {
        String appKey = YWAPI.getAppKey();
        return (appKey == null ? "" : appKey) + ":" + getShortUserID(userId);
    }
}
