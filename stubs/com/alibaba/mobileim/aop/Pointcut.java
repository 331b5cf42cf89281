/* Stand-in for the IM SDK's extension point (not served). */
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
