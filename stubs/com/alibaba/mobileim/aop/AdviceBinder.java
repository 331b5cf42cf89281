/* Stand-in for the IM SDK's advice binder (not served): remembers which app class serves each pointcut and makes
 * a fresh instance for every screen that asks. */
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {
    private static final Map<PointCutEnum, Class<?>> sBindings = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

    public static synchronized void bindAdvice(PointCutEnum pointcut, Class<?> adviceClass) {
        sBindings.put(pointcut, adviceClass);
    }

    /** A new instance of the class bound to the pointcut, or null when none is bound. */
    public static Advice getAdvice(PointCutEnum pointcut) {
        Class<?> adviceClass;
        synchronized (AdviceBinder.class) {
            adviceClass = sBindings.get(pointcut);
        }
        if (adviceClass == null) {
            return null;
        }
        try {
            return (Advice) adviceClass.getConstructor(Pointcut.class).newInstance(pointcut);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("advice " + adviceClass.getName() + " needs a public (Pointcut) constructor", e);
        }
    }
}
