/* Stand-in for the hybrid web framework's module contract (com.android.thinkive, not served). */
package com.android.thinkive.framework.module;

import com.android.thinkive.framework.message.AppMessage;

public interface IModule {

    /**
     * Answers a message the page sent for which no handler is registered, or a message sent to this
     * module; null means not handled.
     */
    String onMessageReceive(AppMessage appMessage);

    void onModuleMessage(ModuleMessage moduleMessage);

    /**
     * Name of this module's web view, the target that native messages name.
     */
    String returnWebViewName();
}
