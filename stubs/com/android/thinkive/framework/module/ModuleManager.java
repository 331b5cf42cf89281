/* Stand-in for the hybrid web framework's module registry (com.android.thinkive, not served). */
package com.android.thinkive.framework.module;

import java.util.HashMap;

public class ModuleManager {

    private static final ModuleManager INSTANCE = new ModuleManager();

    private final HashMap<String, IModule> modules = new HashMap<String, IModule>();

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerModule(IModule module, String name) {
        modules.put(name, module);
    }

    public synchronized void removeModule(String name) {
        modules.remove(name);
    }

    public synchronized IModule getModule(String name) {
        return modules.get(name);
    }
}
