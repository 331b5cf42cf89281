/* Stand-in for the IM SDK's head click callback (not served): asked when a head in the chat is clicked. */
package com.alibaba.mobileim.contact;

import android.content.Context;
import android.content.Intent;

public interface IYWContactHeadClickCallback {
    Intent onDisposeProfileHeadClick(Context context, String userId, String appKey);

    Intent onShowProfileActivity(String userId, String appKey);
}
