/*
 * Generic wrapper that puts a success string beside a merchant payload of any type T.
 */
package com.rennemex.dianshua.api.entity.bean;

public class MerchantInfo<T> {

    public String success;
    public T merchant;
}
