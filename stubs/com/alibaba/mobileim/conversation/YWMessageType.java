/* Stand-in for the IM SDK's message types (not served): sub types and send states. */
package com.alibaba.mobileim.conversation;

public class YWMessageType {
    public static final int SUB_TEXT = 0;
    public static final int SUB_IMAGE = 1;
    public static final int SUB_GEO = 8;
    public static final int SUB_TRIBE_CUSTOM = 17;
    public static final int SUB_P2P_CUSTOM = 66;

    public enum SendState {
        sended, failed
    }
}
