/* Stand-in for the IM SDK's tribe role (not served): host 1, member 4. */
package com.alibaba.mobileim.gingko.model.tribe;

public enum YWTribeRole {
    TRIBE_HOST(1), TRIBE_MEMBER(4);

    public final int type;

    YWTribeRole(int type) {
        this.type = type;
    }

    public static YWTribeRole valueOf(int type) {
        for (YWTribeRole role : values()) {
            if (role.type == type) {
                return role;
            }
        }
        return null;
    }
}
