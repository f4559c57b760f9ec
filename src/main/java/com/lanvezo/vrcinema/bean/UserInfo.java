/*
 * Holds the user's profile, which is filled field by field through its setters, and turns it back
 * into JSON text in toString. Some keys differ from the field names: sex becomes "gender", sexDesc
 * becomes "gender_desc", vip becomes "is_vip", and the camel-case times become snake-case keys.
 */
package com.lanvezo.vrcinema.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile from the user-info answer. toString() gives it back as a JSON object with the
 * server's keys; it is stored that way and parsed again by the web pages.
 */
public class UserInfo {

    private String uuid;
    private String avatar;
    private String birthday;
    private String cellphone;
    /**
     * Written to the JSON under "gender", not "sex". With no setter call it is 0, so an unset
     * profile still shows a gender of 0.
     */
    private int sex;
    private String sexDesc;
    private String nickname;
    private String registerTime;
    private String vipBeginTime;
    private String vipEndTime;
    private String vipBeginTimeDesc;
    private String vipEndTimeDesc;
    /**
     * Written as "is_vip"; it defaults to false, so the key is always present.
     */
    private boolean vip;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSexDesc(String sexDesc) {
        this.sexDesc = sexDesc;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public void setVipBeginTime(String vipBeginTime) {
        this.vipBeginTime = vipBeginTime;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public void setVipBeginTimeDesc(String vipBeginTimeDesc) {
        this.vipBeginTimeDesc = vipBeginTimeDesc;
    }

    public String getVipEndTimeDesc() {
        return vipEndTimeDesc;
    }

    public void setVipEndTimeDesc(String vipEndTimeDesc) {
        this.vipEndTimeDesc = vipEndTimeDesc;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        // Android's JSONObject.put drops the key when the value is null, so any String field never
        // set is missing from the output rather than written as null.
        JSONObject obj = new JSONObject();
        // The try is there because put declares JSONException; if one is thrown, the keys put
        // before it stay in the object.
        try {
            obj.put("uuid", uuid);
            obj.put("avatar", avatar);
            obj.put("birthday", birthday);
            obj.put("cellphone", cellphone);
            obj.put("gender", sex);
            obj.put("gender_desc", sexDesc);
            obj.put("nickname", nickname);
            obj.put("register_time", registerTime);
            obj.put("vip_begin_time", vipBeginTime);
            obj.put("vip_end_time", vipEndTime);
            obj.put("vip_begin_time_desc", vipBeginTimeDesc);
            obj.put("vip_end_time_desc", vipEndTimeDesc);
            obj.put("is_vip", vip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the JSON text even when a put failed, so callers always get an object, possibly
        // with fewer keys.
        return obj.toString();
    }
}
