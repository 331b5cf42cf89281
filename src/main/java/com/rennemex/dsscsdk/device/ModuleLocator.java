/*
 * Creates and caches one instance per SwiperModule subclass. locate returns the registered
 * instance if there is one. Otherwise it builds the class through its no-argument constructor,
 * calls start with the given context, and registers it under the class's toString() text. lookup
 * only reads the registry and never creates, so a module whose constructor looks others up depends
 * on those being located first. Any failure is rethrown unchecked.
 */
package com.rennemex.dsscsdk.device;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public final class ModuleLocator {

    public static <T extends SwiperModule> T locate(Context context, Class<T> clss) {
        T module = null;
        try {
            module = lookup(clss);
            if (null != module) {
                return module;
            }
            Class<?> createClass = Class.forName(clss.getName());
            Constructor<?> constructor = createClass.getDeclaredConstructor();
            // setAccessible lets a non-public no-argument constructor be used; a class without
            // such a constructor makes getDeclaredConstructor throw.
            constructor.setAccessible(true);
            try {
                module = (T) constructor.newInstance();
            } catch (InvocationTargetException ite) {
                // Unwraps the constructor's own exception so callers see it rather than the
                // reflection wrapper.
                throw rethrow(ite.getCause());
            }
            module.start(context);
            // Registration happens after start, so a module whose onInit throws is not cached, and
            // the next locate builds a new one.
            ModuleRegistry.getInstance().register(module.getClass().toString(), module);
        } catch (Throwable e) {
            throw rethrow(e);
        }
        return module;
    }

    public static <T extends SwiperModule> T lookup(Class<T> clss) {
        return ModuleRegistry.getInstance().find(clss);
    }

    private static final class ModuleRegistry {

        private static ModuleRegistry mInstance;

        /**
         * Keyed by Class.toString(), the same text find builds from the requested class.
         */
        private Map<String, SwiperModule> mStartedModules = new HashMap<String, SwiperModule>();

        public static ModuleRegistry getInstance() {
            if (null == mInstance) {
                mInstance = new ModuleRegistry();
            }
            return mInstance;
        }

        /**
         * Keeps the first module stored under a key; a later one with the same key is dropped.
         */
        public void register(String className, SwiperModule mModule) {
            boolean contains = false;
            for (Iterator<Entry<String, SwiperModule>> it = mStartedModules.entrySet().iterator(); it.hasNext(); ) {
                Entry<String, SwiperModule> entry = it.next();
                final String key = entry.getKey();
                if (className.equals(key)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                mStartedModules.put(className, mModule);
            }
        }

        @SuppressWarnings("unchecked")
        public <T extends SwiperModule> T find(Class<T> clss) {
            SwiperModule mStartService = null;
            for (Entry<String, SwiperModule> entry : mStartedModules.entrySet()) {
                final String key = entry.getKey();
                if (clss.toString().equals(key)) {
                    mStartService = entry.getValue();
                }
            }
            if (null != mStartService) {
                return (T) mStartService;
            }
            return null;
        }

    }

    /**
     * Throws th as is, checked or not, because sthrow's type parameter is fixed to
     * RuntimeException and no throws clause is needed. The null return is never reached; callers
     * write throw rethrow(...) for flow analysis.
     */
    private static RuntimeException rethrow(Throwable th) {
        ModuleLocator.<RuntimeException>sthrow(th);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sthrow(Throwable e) throws T {
        throw (T) e;
    }

}
