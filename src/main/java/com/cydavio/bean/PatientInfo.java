/*
 * Serializable profile record with the same fields as Login.DataEntity plus a phone number, each
 * with a setter. Values are stored exactly as passed, with no validation or copying. No
 * serialVersionUID is declared, so changing the field list makes earlier serialized copies
 * unreadable.
 */
package com.cydavio.bean;

import java.io.Serializable;

public class PatientInfo implements Serializable {
    private String uid;
    /**
     * The token is stored as a plain field and written out along with everything else whenever the
     * object is serialized.
     */
    private String token;
    private String jid;
    private String openfire_ip;
    private String account_type;
    private String nickname;
    private String realname;
    /**
     * A primitive int, so an unset gender reads as 0.
     */
    private int gender_id;
    private String birthday;
    private String height;
    private String stature;
    private String bloodtype;
    private String email;
    private String user_photo_url;
    /**
     * The one field not present in Login.DataEntity, so it stays null unless set separately.
     */
    private String phoneNum;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getOpenfire_ip() {
        return openfire_ip;
    }

    public void setOpenfire_ip(String openfire_ip) {
        this.openfire_ip = openfire_ip;
    }

    /**
     * account_type and nickname have setters but no getters, so their values cannot be read back
     * through this class.
     */
    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public int getGender_id() {
        return gender_id;
    }

    public void setGender_id(int gender_id) {
        this.gender_id = gender_id;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getStature() {
        return stature;
    }

    public void setStature(String stature) {
        this.stature = stature;
    }

    public String getBloodtype() {
        return bloodtype;
    }

    public void setBloodtype(String bloodtype) {
        this.bloodtype = bloodtype;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUser_photo_url() {
        return user_photo_url;
    }

    public void setUser_photo_url(String user_photo_url) {
        this.user_photo_url = user_photo_url;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
