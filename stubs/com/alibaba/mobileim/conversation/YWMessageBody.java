/* Stand-in for the IM SDK's message body (not served): text, image uri, address or custom JSON. */
package com.alibaba.mobileim.conversation;

public class YWMessageBody {
    protected String mContent;

    public YWMessageBody() {
    }

    public YWMessageBody(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
