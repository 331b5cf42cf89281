package com.rennemex.dianshua.api.backend.bean;

import java.io.Serializable;

/**
 * The IM account the backend keeps for a user, with the tribe that belongs to the user's store.
 */
public class ImUserBean implements Serializable {

    public String imUid;
    public String imUserName;
    public String imPassword;
    public ImTribeInfo imTribeInfo;

    public static class ImTribeInfo implements Serializable {
        public long tribeId;
    }
}
