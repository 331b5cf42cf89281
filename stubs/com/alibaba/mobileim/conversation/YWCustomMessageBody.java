/* Stand-in for the IM SDK's custom message body (not served): JSON content plus the summary shown in lists. */
package com.alibaba.mobileim.conversation;

public class YWCustomMessageBody extends YWMessageBody {
    private String mSummary;
    private int mTransparentFlag;

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public String getSummary() {
        return mSummary;
    }

    /** 1 for a transparent (not shown) message; messages made here are never transparent. */
    public int getTransparentFlag() {
        return mTransparentFlag;
    }
}
