/*
 * Serializable name and mobile pair. Its only constructor takes both values and stores them as
 * given.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;

public class PhoneInfo implements Serializable
{
    public String name;
    public String mobile;

    public PhoneInfo(String name, String mobile)
    {
        this.name = name;
        this.mobile = mobile;
    }
}
