/* Stand-in for the IM SDK's core (not served): connection listeners and the server clock. */
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.IYWConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YWIMCore {
    private final List<IYWConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<IYWConnectionListener>();

    public void addConnectionListener(IYWConnectionListener listener) {
        if (listener != null && !mConnectionListeners.contains(listener)) {
            mConnectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(IYWConnectionListener listener) {
        mConnectionListeners.remove(listener);
    }

    List<IYWConnectionListener> getConnectionListeners() {
        return mConnectionListeners;
    }

    /** The server runs in this process, so its clock is this one. */
    public long getServerTime() {
        return System.currentTimeMillis();
    }
}
