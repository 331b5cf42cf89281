package com.rennemex.dianshua.api.entity;

public class TokenInfo {
    public String jfToken ;//点刷token
    public String bbcToken ;//bbc token
}
