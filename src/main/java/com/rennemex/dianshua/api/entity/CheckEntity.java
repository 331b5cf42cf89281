/*
 * Public-field record of a customer's name, mobile, type and flag codes; authenFlag starts as
 * empty text rather than null.
 */
package com.rennemex.dianshua.api.entity;

/**
 * sex : M
 * userType : 00
 * authenFlag : 11
 * merchantFlag : 01
 */

public class CheckEntity {
    public String jfCustomerId;
    public String realName;
    public String sex;
    public String mobile;
    public String authenFlag = "";
    public String syncTime;
    public String merchantFlag;
    public String userType;
}
