/*
 * Carries a token string with the server's response code and description, and is Serializable so
 * it can be stored or passed on.
 */
package com.rennemex.dianshua.api.entity;

import com.rennemex.dianshua.api.entity.bean.BaseBean;

import java.io.Serializable;

/**
 * 类描述：token
 */
public class BBCTokenEntity extends BaseBean implements Serializable {

    /**
     * respCode : 00
     * respDesc : 登入成功
     */

    public String token;
    public String respCode;
    public String respDesc;

}
