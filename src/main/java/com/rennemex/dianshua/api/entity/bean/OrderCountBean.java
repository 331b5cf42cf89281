package com.rennemex.dianshua.api.entity.bean;

public class OrderCountBean
{

    /**
     * An int defaults to 0, so a missing value reads as zero.
     */
    public int costOrderCount;
}
