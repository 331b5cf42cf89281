/* Stand-in for the hybrid web framework's module message (com.android.thinkive, not served): asks a
   module to open, naming the module. */
package com.android.thinkive.framework.module;

public class ModuleMessage {

    private final String toModule;

    public ModuleMessage(String toModule) {
        this.toModule = toModule;
    }

    public String getToModule() {
        return toModule;
    }
}
