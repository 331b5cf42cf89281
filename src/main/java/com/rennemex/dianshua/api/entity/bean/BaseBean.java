/*
 * Serializable holder of three strings: a code, a message and a shopping cart id.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;

public class BaseBean implements Serializable
{
    public String code;
    public String message;
    public String shoppingCartId;
}
