/*
 * Serializable pair of an int brand id and a brand name.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;

public class ThirdGrand implements Serializable {

    public int brandId;
    public String brandName;
}
