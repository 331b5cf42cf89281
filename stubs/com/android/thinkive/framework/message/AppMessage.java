/* Stand-in for the hybrid web framework's message (com.android.thinkive, not served): a message id, the
   module it is addressed to and its JSON content. */
package com.android.thinkive.framework.message;

import org.json.JSONObject;

public class AppMessage {

    private String targetModule;
    private final int msgId;
    private final JSONObject content;

    public AppMessage(String targetModule, int msgId, JSONObject content) {
        this.targetModule = targetModule;
        this.msgId = msgId;
        this.content = content == null ? new JSONObject() : content;
    }

    public int getMsgId() {
        return msgId;
    }

    public JSONObject getContent() {
        return content;
    }

    public String getTargetModule() {
        return targetModule;
    }

    public void setTargetModule(String targetModule) {
        this.targetModule = targetModule;
    }
}
