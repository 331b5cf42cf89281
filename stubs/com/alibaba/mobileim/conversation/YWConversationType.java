/* Stand-in for the IM SDK's conversation type (not served). */
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    P2P(1), SHOP(2), Tribe(3), Custom(4);

    private final int mValue;

    YWConversationType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
