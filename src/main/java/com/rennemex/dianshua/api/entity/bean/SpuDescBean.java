/*
 * Serializable pair of an spu id and its description text.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;

public class SpuDescBean implements Serializable
{

    public long spuId;
    public String desc;
}
