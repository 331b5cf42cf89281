/* Stand-in for the IM SDK's contact profile callback (not served). */
package com.alibaba.mobileim.contact;

public interface IYWContactProfileCallback {
    IYWContact onFetchContactInfo(String userId);
}
