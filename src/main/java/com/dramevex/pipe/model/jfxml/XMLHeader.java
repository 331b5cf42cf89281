package com.dramevex.pipe.model.jfxml;

import android.content.Context;

import com.dramevex.pipe.utils.SaveFileUtil;

/**
 * Attributes of the JFPay root element. CreateRequest writes every declared field as an
 * attribute by reflection, so only non-null instance fields belong here. Values come from what the
 * app saved in SaveFileUtil.
 */
public class XMLHeader {
    private String application = "";
    private String version;
    private String osType;
    private String mobileSerialNum;
    private String userIP;
    private String clientType;
    private String token;
    private String phone;
    private String appUser;

    public XMLHeader(Context context) {
        SaveFileUtil util = new SaveFileUtil(context);
        version = util.getVersion();
        osType = util.getOsType();
        mobileSerialNum = util.getUUID();
        userIP = util.getIp();
        clientType = util.getClientType();
        token = util.getToken();
        phone = util.getPhone();
        appUser = util.getAppUser();
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application == null ? "" : application;
    }
}
