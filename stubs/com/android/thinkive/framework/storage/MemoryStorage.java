/* Stand-in for the hybrid web framework's in-memory storage (com.android.thinkive, not served): values
   shared by every instance for the life of the process. */
package com.android.thinkive.framework.storage;

import java.util.concurrent.ConcurrentHashMap;

public class MemoryStorage {

    private static final ConcurrentHashMap<String, String> DATA = new ConcurrentHashMap<String, String>();

    public String loadData(String key) {
        return DATA.get(key);
    }
}
