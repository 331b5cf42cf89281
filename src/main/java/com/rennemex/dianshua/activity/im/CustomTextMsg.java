/*
 * Serializable message body that carries a title and a url.
 */
package com.rennemex.dianshua.activity.im;

import java.io.Serializable;

/**
 * 自定义消息
 */
public class CustomTextMsg implements Serializable {
    public String title;
    public String url;
}
