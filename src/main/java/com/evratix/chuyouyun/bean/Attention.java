/*
 * Holds one user entry of a follower or following list, built either from explicit values or by
 * reading a JSON object. The JSON constructor reads the id, name, intro and small avatar, then
 * derives the relation type from the two flags inside follow_state. Getters and setters expose the
 * result afterwards.
 */
package com.evratix.chuyouyun.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝/关注列表
 */
public class Attention {

    /* 关注类型    */
    public enum ATTENTION_TYPE {
        NONE,   /* 无,未知类型     */
        USER,   /* 粉丝       */
        SELF,   /* 自己关注对方        */
        DOUBLE  /* 双方都有关注       */

    }

    /**
     * Relation to the current user; stays null if parsing fails before the type is chosen.
     */
    private ATTENTION_TYPE mType;
    private int uid;
    private String uname;
    private String user_photo;
    private String intro;// 用户简介

    public void setAttentionType(ATTENTION_TYPE type) {
        this.mType = type;
    }

    public ATTENTION_TYPE getAttentionType() {
        return mType;
    }

    public Attention(int uid, String uname, String intro, String user_photo,
                     ATTENTION_TYPE type) {
        super();
        this.uid = uid;
        this.uname = uname;
        this.user_photo = user_photo;
        this.intro = intro;
        this.mType = type;
    }

    /**
     * 解析JSON数据
     * @param object
     */
    public Attention(JSONObject object) {
        // Any JSONException, such as a missing key, is printed and swallowed, so the object keeps
        // whatever fields were set before the failing read and the rest stay at their default
        // values.
        try {
            uid = object.getInt("uid");
            uname = object.getString("uname");
            String user_intro = object.getString("intro");
            if (!"".equals(user_intro) && user_intro.equalsIgnoreCase("null")) {

            }

            intro = object.getString("intro");
            user_photo = object.getString("avatar_small");

            JSONObject follow_state = object.getJSONObject("follow_state");
            int following = follow_state.getInt("following");
            int follower = follow_state.getInt("follower");

            // Equal flags, 0 and 0 included, give DOUBLE. following=1 with follower=0 gives SELF,
            // and 0 with 1 gives USER. Other pairs, such as 2 and 0, give NONE.
            if (following == follower) {
                mType = ATTENTION_TYPE.DOUBLE;
            } else if (following == 1 && follower == 0) {
                mType = ATTENTION_TYPE.SELF;
            } else if (following == 0 && follower == 1) {
                mType = ATTENTION_TYPE.USER;
            } else {
                mType = ATTENTION_TYPE.NONE;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

}
