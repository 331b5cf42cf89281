/*
 * Serializable holder for one tribe member's nick, avatar path, user id, role and selection flag,
 * filled from an IM SDK YWTribeMember so it can travel in fragment arguments.
 */
package com.rennemex.dianshua.activity.im;

import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;

import java.io.Serializable;

public class CBTribeInfo implements Serializable {
    public String name;
    public String icon;
    public String userId;
    public boolean isCheck;
    public int tribeRole;

    public CBTribeInfo() {
    }

    public CBTribeInfo(YWTribeMember member) {
        this.userId = member.getUserId();
        this.name = member.getTribeNick();
        this.icon = member.getAvatarPath();
        this.tribeRole = member.getTribeRole();
        this.isCheck = false;
    }
}
