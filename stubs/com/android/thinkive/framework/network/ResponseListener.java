/* Stand-in for the hybrid web framework's network callback (com.android.thinkive, not served). */
package com.android.thinkive.framework.network;

public interface ResponseListener {

    void onResponse(Object response);

    void onErrorResponse(Exception error);
}
