/*
 * Mutable holder for the user id, name, ID number, delta and two images sent in an upload; each
 * field stays null until its setter runs.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 提交身份证图片的表单
 */
public class IDCardImagesForm {

    private String user_gid;
    private String name;
    private String idcard;
    /**
     * Kept as the text it is given, with no check on its content.
     */
    private String delta;
    /**
     * image_best and image_idcard1 have setters but no getters, so nothing here reads them back.
     */
    private String image_best;
    private String image_idcard1;

    public String getUser_gid() {
        return user_gid;
    }

    public void setUser_gid(String user_gid) {
        this.user_gid = user_gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getDelta() {
        return delta;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public void setImage_best(String image_best) {
        this.image_best = image_best;
    }

    public void setImage_idcard1(String image_idcard1) {
        this.image_idcard1 = image_idcard1;
    }
}
