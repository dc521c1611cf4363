/*
 * Carries one question posted under a course, with author, text, counts and time, filled from a
 * JSON object and passed between Android components as a Parcelable. The JSON constructor treats
 * id and uid as required and copies each other key only when present, so absent keys leave the
 * field defaults in place. writeToParcel and the Parcel constructor must handle the eleven fields
 * in the same order, because a Parcel is read back strictly in sequence.
 */
package com.evratix.chuyouyun.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseQa implements Parcelable {

    private int id;
    private int uid;
    /**
     * String fields start as empty strings, so keys absent from the JSON leave them non-null.
     */
    private String qst_title = "";
    private String uname = "";
    private String qst_description = "";
    private int qst_help_count = 0;
    private int qst_comment_count = 0;
    private int qst_collect_count = 0;
    private String ctime = "";
    private String userface = "";
    private int recommend;

    /**
     * Rebuilds instances through the Parcel constructor, as the Parcelable contract requires for
     * unmarshalling.
     */
    public static final Creator<CourseQa> CREATOR = new Creator<CourseQa>() {
        public CourseQa createFromParcel(Parcel source) {
            return new CourseQa(source);
        }

        public CourseQa[] newArray(int size) {
            return new CourseQa[size];
        }
    };

    public CourseQa() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. recommend comes before ctime and userface,
     * so moving a call on one side only shifts every later value.
     */
    public CourseQa(Parcel in) {

        id = in.readInt();
        uid = in.readInt();
        qst_title = in.readString();
        uname = in.readString();
        qst_description = in.readString();
        qst_help_count = in.readInt();
        qst_comment_count = in.readInt();
        qst_collect_count = in.readInt();
        recommend = in.readInt();
        ctime = in.readString();
        userface = in.readString();
    }

    /**
     * 解析JSON数据
     *
     * @param data
     */
    public CourseQa(JSONObject data) {
        // A missing id or uid throws at once. The exception is printed and swallowed, which leaves
        // every later field at its default, uname included.
        try {
            setId(data.getInt("id"));
            setUid(data.getInt("uid"));
            // Without a uname key the author name falls back to a fixed placeholder instead of the
            // empty default.
            if (data.has("uname")) {
                setUname(data.getString("uname"));
            } else {
                setUname("无名氏");
            }
            if (data.has("userface")) {
                setUserface(data.getString("userface"));
            }
            if (data.has("qst_title")) {
                setQst_title(data.getString("qst_title"));
            }
            if (data.has("qst_description")) {
                setQst_description(data.getString("qst_description"));
            }
            if (data.has("qst_help_count")) {
                setQst_help_count(data.getInt("qst_help_count"));
            }
            if (data.has("qst_comment_count")) {
                setQst_comment_count(data.getInt("qst_comment_count"));
            }
            if (data.has("recommend")) {
                setRecommend(data.getInt("recommend"));
            }
            if (data.has("qst_collect_count")) {
                setQst_collect_count(data.getInt("qst_collect_count"));
            }
            if (data.has("ctime")) {
                setCtime(data.getString("ctime"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getQst_title() {
        return qst_title;
    }

    public void setQst_title(String qst_title) {
        this.qst_title = qst_title;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getQst_description() {
        return qst_description;
    }

    public void setQst_description(String qst_description) {
        this.qst_description = qst_description;
    }

    public int getQst_help_count() {
        return qst_help_count;
    }

    public void setQst_help_count(int qst_help_count) {
        this.qst_help_count = qst_help_count;
    }

    public int getQst_comment_count() {
        return qst_comment_count;
    }

    public void setQst_comment_count(int qst_comment_count) {
        this.qst_comment_count = qst_comment_count;
    }

    public int getQst_collect_count() {
        return qst_collect_count;
    }

    public void setQst_collect_count(int qst_collect_count) {
        this.qst_collect_count = qst_collect_count;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }


    public String getUserface() {
        return userface;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read by the Parcel constructor; add any new field at the
        // same position on both sides.
        dest.writeInt(id);
        dest.writeInt(uid);
        dest.writeString(qst_title);
        dest.writeString(uname);
        dest.writeString(qst_description);
        dest.writeInt(qst_help_count);
        dest.writeInt(qst_comment_count);
        dest.writeInt(qst_collect_count);
        dest.writeInt(recommend);
        dest.writeString(ctime);
        dest.writeString(userface);
    }

}
