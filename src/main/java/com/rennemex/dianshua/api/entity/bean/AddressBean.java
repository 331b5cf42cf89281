/*
 * Serializable holder for one address record, made of public fields with no logic. The constructor
 * sets id to zero, every string to empty and defaultAddress to false, so no field starts out null.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;

public class AddressBean
        implements Serializable
{

    public AddressBean()
    {
        id = 0;
        name = "";
        detail = "";
        mobile = "";
        defaultAddress = false;
        provinceId = "";
        cityId = "";
        countryId = "";
        addressDetail = "";
    }

    public int id;
    public String name;
    public String provinceId;
    public String cityId;
    public String countryId;
    public String detail;
    public String addressDetail;
    public String mobile;
    public boolean defaultAddress;
}
