package com.rennemex.dianshua.api.entity.bean;

/**
 * The newest app version the backend holds. vNumber is compared with the installed versionCode;
 * vUpdateType selects the dialog (0 download at once, 2 optional, 3 forced).
 */
public class AppVersion {

    public int vNumber;
    public String vName;
    public String vRemark;
    public String vTargetApkUrl;
    public int vUpdateType;
}
