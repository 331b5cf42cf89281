/*
 * Mutable record of the ID card fields to submit, filled one setter at a time.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 最后要提交的身份证信息
 */
public class IDCardInfoForm {

    private String name;
    /**
     * RequestUpload.getIdCardStatistic reads it for the idcard field of the statistics record.
     */
    private String id_card_number;
    /**
     * The fields from gender through valid_date have setters only, so nothing here reads them
     * back.
     */
    private String gender;
    private String birthday;
    private String race;
    private String address;
    private String issued_by;
    private String valid_date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId_card_number() {
        return id_card_number;
    }

    public void setId_card_number(String id_card_number) {
        this.id_card_number = id_card_number;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIssued_by(String issued_by) {
        this.issued_by = issued_by;
    }

    public void setValid_date(String valid_date) {
        this.valid_date = valid_date;
    }
}
