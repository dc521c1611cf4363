/*
 * Represents one entry of a private message list: the conversation id, the sender and receiver
 * ids, the last message text, and the other user's name and avatar. The JSON constructor reads the
 * receiver id from last_message, trims it, and uses the trimmed text as the key into to_user_info
 * to find that user's details. Instances travel between Android components as a Parcelable whose
 * CREATOR feeds the all-fields constructor.
 */
package com.evratix.chuyouyun.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Letter implements Parcelable {
    private int list_id;// 消息列表id
    private int from_id;// 发送者id
    private int to_uid;// 接受者id
    private String content;// 最后一条消息内容
    private String user_photo;// 用户头像
    private String user_name;// 用户姓名
    private String ctime;// 发送时间

    public Letter() {

    }

    /**
     * 解析JSON
     *
     * @param object
     */
    public Letter(JSONObject object) {
        // Only JSONException is caught and printed; a NumberFormatException from list_id, the
        // trimmed to_uid or ctime escapes to the caller.
        try {
            // list_id arrives as a string and is parsed, whereas from_uid is read as a JSON int.
            setList_id(Integer.parseInt(object.getString("list_id")));
            setFrom_id(object.getInt("from_uid"));
            JSONObject last_message = object.getJSONObject("last_message");
            JSONObject to_user_info = object.getJSONObject("to_user_info");
            // 获取接受者ID
            String to_uid = last_message.getString("to_uid");
            // Drops the first two and last two characters, then uses what remains both as the int
            // receiver id and as the lookup key. A value shorter than four characters throws
            // StringIndexOutOfBoundsException.
            to_uid = to_uid.substring(2, to_uid.length() - 2);
            setTo_uid(Integer.parseInt(to_uid));
            JSONObject user_info = to_user_info.getJSONObject(to_uid);
            setCtime(object.getString("ctime"));
            setUser_photo(user_info.getString("avatar_small"));
            setUser_name(user_info.getString("uname"));
            setContent(last_message.getString("content"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Letter(int list_id, int from_id, int to_uid, String content,
                  String user_photo, String user_name, String ctime) {
        super();
        this.list_id = list_id;
        this.from_id = from_id;
        this.to_uid = to_uid;
        this.content = content;
        this.user_photo = user_photo;
        this.user_name = user_name;
        this.ctime = ctime;
    }

    public int getList_id() {
        return list_id;
    }

    public void setList_id(int list_id) {
        this.list_id = list_id;
    }

    public int getFrom_id() {
        return from_id;
    }

    public void setFrom_id(int from_id) {
        this.from_id = from_id;
    }

    public int getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(int to_uid) {
        this.to_uid = to_uid;

    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        // Treats ctime as Unix seconds and keeps only yyyy-MM-dd in the default time zone, so
        // "86400" gives "1970-01-02" under UTC.
        long time = Long.parseLong(ctime);
        SimpleDateFormat fymd = new SimpleDateFormat("yyyy-MM-dd");
        this.ctime = fymd.format(new Date(time * 1000));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Letter> CREATOR = new Parcelable.Creator<Letter>() {
        @Override
        public Letter createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so these reads follow writeToParcel's order.
            // The constructor assigns ctime directly, so the already formatted date is not parsed
            // again.
            return new Letter(source.readInt(), source.readInt(), source.readInt(), source.readString(),
                    source.readString(), source.readString(), source.readString());
        }

        @Override
        public Letter[] newArray(int size) {
            return new Letter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(list_id);
        dest.writeInt(from_id);
        dest.writeInt(to_uid);
        dest.writeString(content);
        dest.writeString(user_photo);
        dest.writeString(user_name);
        dest.writeString(ctime);
    }
}
