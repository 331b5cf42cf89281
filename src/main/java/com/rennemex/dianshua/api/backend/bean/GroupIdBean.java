/*
 * Serializable holder of a single group id, read and written through its getter and setter.
 */
package com.rennemex.dianshua.api.backend.bean;

import java.io.Serializable;

public class GroupIdBean implements Serializable {

    private long groupId;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
