/*
 * Stores session and request values as string or long entries in one app-private SharedPreferences
 * file, one key per value. The constructor opens the file from the given Context; each setter
 * opens an editor, writes its key and commits, and each getter reads its key back, returning an
 * empty string or 0 when nothing was stored. Separate instances opened on the same file read and
 * write the same entries, so state is shared through the file rather than through instance fields.
 */
package com.dramevex.pipe.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SaveFileUtil {

    public Context context;
    public static final String SP_NAME = "JF_httplibarary";
    public static final String PACKAGE_NAME="com.jf.rennemex.httplibrary";

    public static final String SP_UUID = "mobileserialnum";

	public static final String SP_OS_TYPE = "osType";

	/**
	 * Preferences handle used by every accessor; it is set once in the constructor, and all keys
	 * below live in this one file.
	 */
	public SharedPreferences sp;

	public static final String SP_TOKEN = "token";
	public static final String SP_PHONE = "phone";
	public static final String SP_IP = "userIP";
    public static final String SP_VERSION = "version";

    public static final String SP_TRANSLOG = "translog";
    public static final String SP_ORDER_REMARK = "orderRemark";

    public static final String SP_REAL_NAME = "realname";

    public static final String SP_APP_USER = "appuser";

    public static final String SP_CLIENTTYPE = "clienttpye";

    public static final String SP_API_SIGN_KEY = "api_sign_key";

    public static final String SP_PAY_TRANSLOG = "pay_translog";

    public static SaveFileUtil instance;

	public SaveFileUtil(Context ctx) {
		this.context = ctx;

		// Opening by the same name in private mode gives every instance the same file, so a value
		// set through one instance is visible to getters on another.
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public void setToken(String token) {
		Editor ed = sp.edit();
		ed.putString(SP_TOKEN, token);
		// commit writes synchronously before returning, so the value is stored when the setter
		// ends; on the main thread this blocks on storage.
		ed.commit();
	}

	public String getToken() {

		return sp.getString(SP_TOKEN, "");
	}

	public void setUUID(String UUID) {

		Editor ed = sp.edit();
		ed.putString(SP_UUID, UUID);
		ed.commit();
	}

	public String getUUID() {

		return sp.getString(SP_UUID, "");
	}

    public void setOsType(String osType) {
        Editor ed = sp.edit();
        ed.putString(SP_OS_TYPE, osType);
        ed.commit();
    }

    public String getOsType() {
        return sp.getString(SP_OS_TYPE, "");
    }

	public void setPhone(String phone) {
		Editor editor = sp.edit();
		editor.putString(SP_PHONE, phone);
		editor.commit();
	}

	public String getPhone() {

		return sp.getString(SP_PHONE, "");
	}

	public void setIp(String ip) {
		Editor editor = sp.edit();
		editor.putString(SP_IP, ip);
		editor.commit();
	}

	public String getIp() {

		return sp.getString(SP_IP, "");
	}

    public void setVersion(String version){
        Editor editor = sp.edit();
        editor.putString(SP_VERSION, version);
        editor.commit();
    }

    public String getVersion(){
        return sp.getString(SP_VERSION,"");
    }

    /**
     * The counter is stored as a long, not a string, so it has to be read back with getLong as
     * getTranslog does.
     */
    public void setTranslog(long translog){
        Editor editor = sp.edit();
        editor.putLong(SP_TRANSLOG,translog);
        editor.commit();
    }
    public Long getTranslog(){
        // Returns 0 when no counter has been saved, so a caller that adds 1 gets 1 the first time.
        return sp.getLong(SP_TRANSLOG,0);
    }
    public String getOrderRemark(){
        return sp.getString(SP_ORDER_REMARK,"");
    }
    public void setOrderRemark(String orderRemark){
        Editor editor = sp.edit();
        editor.putString(SP_ORDER_REMARK,orderRemark);
        editor.commit();
    }

    public String getRealName(){
        return sp.getString(SP_REAL_NAME, "");
    }

    public void setRealName(String realName){
        Editor editor = sp.edit();
        editor.putString(SP_REAL_NAME, realName);
        editor.commit();
    }

    public String getAppUser(){
        return sp.getString(SP_APP_USER,"");
    }

    public void setAppUser(String user){
        Editor editor = sp.edit();
        editor.putString(SP_APP_USER, user);
        editor.commit();
    }

    public String getClientType(){
        return sp.getString(SP_CLIENTTYPE,"");
    }

    public void setClientType(String clientType){
        Editor editor = sp.edit();
        editor.putString(SP_CLIENTTYPE, clientType);
        editor.commit();
    }

    public String getApiSignKey(){
        return sp.getString(SP_API_SIGN_KEY,"");
    }

    public void setApiSignKey(String apiSignKey){
        Editor editor = sp.edit();
        editor.putString(SP_API_SIGN_KEY, apiSignKey);
        editor.commit();
    }
    public void setPayTranslog(long PayTranslog){
        Editor editor = sp.edit();
        editor.putLong(SP_PAY_TRANSLOG,PayTranslog);
        editor.commit();
    }
    public Long getPayTranslog(){
        return sp.getLong(SP_PAY_TRANSLOG, 0);
    }
}
