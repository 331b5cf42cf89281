/* Stand-in for the Umeng share SDK's platform list (com.umeng, not served). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
