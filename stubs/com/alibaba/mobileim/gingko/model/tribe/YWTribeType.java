/* Stand-in for the IM SDK's tribe type (not served). */
package com.alibaba.mobileim.gingko.model.tribe;

public enum YWTribeType {
    CHATTING_TRIBE
}
