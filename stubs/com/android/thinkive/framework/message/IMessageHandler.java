/* Stand-in for the hybrid web framework's message handler contract (com.android.thinkive, not served). */
package com.android.thinkive.framework.message;

import android.content.Context;

public interface IMessageHandler {

    /**
     * Answers a message from the page; the returned JSON string goes back to the page.
     */
    String handlerMessage(Context context, AppMessage appMessage);
}
