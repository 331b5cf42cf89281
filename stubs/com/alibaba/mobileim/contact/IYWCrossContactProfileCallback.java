/* Stand-in for the IM SDK's cross-app contact profile callback (not served). */
package com.alibaba.mobileim.contact;

public interface IYWCrossContactProfileCallback {
    IYWContact onFetchContactInfo(String userId, String appKey);
}
