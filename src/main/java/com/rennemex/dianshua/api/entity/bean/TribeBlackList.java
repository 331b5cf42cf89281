/*
 * Record holding ids, an im uid, a mobile number and a create time string.
 */
package com.rennemex.dianshua.api.entity.bean;

public class TribeBlackList
{

    public long id;
    public String imUid;
    public String mobile;
    public String createTime;
    public long tribeId;

}
