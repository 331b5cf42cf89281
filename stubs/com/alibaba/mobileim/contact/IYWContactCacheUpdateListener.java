/* Stand-in for the IM SDK's friend cache listener (not served). */
package com.alibaba.mobileim.contact;

public interface IYWContactCacheUpdateListener {
    void onFriendCacheUpdate(String appKey, String changeType);
}
