/* Stand-in for the IM SDK's reply bar item (not served): one button under the chat input. */
package com.alibaba.mobileim.aop.model;

public class ReplyBarItem {
    private int mItemId;
    private int mItemImageRes;
    private String mItemLabel;
    private int mItemOrder;

    public int getItemId() {
        return mItemId;
    }

    public void setItemId(int itemId) {
        mItemId = itemId;
    }

    public int getItemImageRes() {
        return mItemImageRes;
    }

    public void setItemImageRes(int itemImageRes) {
        mItemImageRes = itemImageRes;
    }

    public String getItemLabel() {
        return mItemLabel;
    }

    public void setItemLabel(String itemLabel) {
        mItemLabel = itemLabel;
    }

    public void setItemOrder(int itemOrder) {
        mItemOrder = itemOrder;
    }
}
