/* Stand-in for the IM SDK's advice base (not served): an app class bound to a pointcut, made with that pointcut. */
package com.alibaba.mobileim.aop;

public class Advice {
    protected final Pointcut pointcut;

    public Advice(Pointcut pointcut) {
        this.pointcut = pointcut;
    }
}
