/* Stand-in for the IM SDK's global switches (not served): the advice bound to YWSDK_GLOBAL_CONFIG_POINTCUT. */
package com.alibaba.mobileim;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.Pointcut;

public class YWSDKGlobalConfig extends Advice {

    public YWSDKGlobalConfig(Pointcut pointcut) {
        super(pointcut);
    }

    /** Tribe @ reminders (the list marker and the chat title's @ entry); off by default. */
    public boolean enableTheTribeAtRelatedCharacteristic() {
        return false;
    }
}
