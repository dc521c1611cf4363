/*
 * Holds one course entry from a course listing, parsed from a JSON object, and implements
 * Serializable with a fixed serialVersionUID. The JSON constructor calls each setter in turn, and
 * several setters transform their input. The title setter removes outer angle or book-title
 * brackets, the four timestamp setters turn Unix seconds into yyyy-MM-dd text, and the tag setter
 * splits a comma list. Fields such as uid, is_tlimit, starttime and mzprice are not read from JSON
 * and only change through their setters.
 */
package com.evratix.chuyouyun.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程列表
 */
public class Courses implements Serializable {
    /**
     * Fixed version id; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String video_title;
    private int uid;
    private String video_address;
    private int is_tlimit;
    private String starttime;
    private String endtime;
    private int video_category;
    private int video_collect_count;
    private int video_comment_count;
    private int video_question_count;
    private int video_note_count;
    private float video_score;
    private String ctime;
    private int is_activity;
    private String utime;
    private int is_del;
    private int is_original;
    private int icon_type;
    private String video_intro;
    private String listingtime;
    private String uctime;
    private String big_ids;
    private String middle_ids;
    private String small_ids;
    private int original_recommend;
    private int video_order_count;
    private int video_tag_id;
    private String teaching_ids;
    private int teacher_id;
    /**
     * Never filled by the JSON constructor; a price read from an mzprice object goes into price
     * instead.
     */
    private HashMap<String, Integer> mzprice; //价格
    private String img_url;
    /**
     * Null until setVideo_tag receives a non-empty string.
     */
    private String[] video_tag;
    private int price;
    private int iscollect;

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String imgurl) {
        img_url = imgurl;
    }

    public String[] getVideo_tag() {
        return video_tag;
    }

    /**
     * Private, so tags are only set from JSON. An empty string leaves video_tag as it was, which
     * is null on a new object. "a,b" gives ["a","b"]. A null argument throws NullPointerException
     * at split.
     */
    private void setVideo_tag(String tags) {
        if (!"".equals(tags)) {
            video_tag = tags.split(",");
        }
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public Courses() {

    }

    /**
     * 解析JSON数据
     *
     * @param data
     */
    public Courses(JSONObject data) throws JSONException {
        // Unlike the other bean parsers, every JSONException propagates to the caller, so a
        // missing required key yields no object at all. The timestamp setters can also throw
        // NumberFormatException for non-numeric values.
        super();
        setId(data.getInt("id"));
        setVideo_title(data.getString("video_title"));
        // If both image keys are present, videoImgUrl wins because it is applied second. If
        // neither is present, img_url stays null.
        if (data.has("imageurl")) {
            setImg_url(data.getString("imageurl"));
        }
        if (data.has("videoImgUrl")) {
            setImg_url(data.getString("videoImgUrl"));
        }

        setVideo_address(data.getString("video_address"));
        setVideo_category(data.getInt("video_category"));
        setVideo_order_count(data.getInt("video_order_count"));
        // A top-level price is preferred. Otherwise the mzprice object must exist and contain
        // price, or a JSONException is thrown.
        if (data.has("price")) {
            setPrice(data.getInt("price"));
        } else {
            setPrice(data.getJSONObject("mzprice").getInt("price"));
        }

        setVideo_collect_count(data.getInt("video_collect_count"));
        setVideo_comment_count(data.getInt("video_comment_count"));
        setVideo_question_count(data.getInt("video_question_count"));
        setVideo_note_count(data.getInt("video_note_count"));

        // The double is narrowed to float, so scores lose precision beyond about seven significant
        // digits.
        setVideo_score((float) data.getDouble("video_score"));

        setCtime(data.getString("ctime"));
        setUtime(data.getString("utime"));

        setVideo_intro(data.getString("video_intro"));

        setListingtime(data.getString("listingtime"));
        setUctime(data.getString("uctime"));
        setBig_ids(data.getString("big_ids"));
        setMiddle_ids(data.getString("middle_ids"));
        setSmall_ids(data.getString("small_ids"));
        // video_str_tag is required; its value feeds the private tag splitter.
        setVideo_tag(data.getString("video_str_tag"));

        setTeacher_id(data.getInt("teacher_id"));

        //收藏状态
        if (data.has("iscollect")) {
            setIscollect(data.getInt("iscollect"));
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideo_title() {
        return video_title;
    }

    public void setVideo_title(String video_title) {
        // 去掉标题外层的 << >> 与 《 》
        if (video_title.startsWith("<<") && video_title.endsWith(">>")) {
            video_title = video_title.substring(2, video_title.length() - 2);
        }
        if (video_title.startsWith("《") && video_title.endsWith("》")) {
            video_title = video_title.substring(1, video_title.length() - 1);
        }
        this.video_title = video_title;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getVideo_address() {
        return video_address;
    }

    public void setVideo_address(String video_address) {
        this.video_address = video_address;
    }

    public int getIs_tlimit() {
        return is_tlimit;
    }

    public void setIs_tlimit(int is_tlimit) {
        this.is_tlimit = is_tlimit;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getVideo_category() {
        return video_category;
    }

    public void setVideo_category(int video_category) {
        this.video_category = video_category;
    }

    public int getVideo_collect_count() {
        return video_collect_count;
    }

    public void setVideo_collect_count(int video_collect_count) {
        this.video_collect_count = video_collect_count;
    }

    public int getVideo_comment_count() {
        return video_comment_count;
    }

    public void setVideo_comment_count(int video_comment_count) {
        this.video_comment_count = video_comment_count;
    }

    public int getVideo_question_count() {
        return video_question_count;
    }

    public void setVideo_question_count(int video_question_count) {
        this.video_question_count = video_question_count;
    }

    public int getVideo_note_count() {
        return video_note_count;
    }

    public void setVideo_note_count(int video_note_count) {
        this.video_note_count = video_note_count;
    }

    public float getVideo_score() {
        return video_score;
    }

    public void setVideo_score(float video_score) {
        this.video_score = video_score;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        // Input is Unix seconds, multiplied by 1000 for Date, so the getter returns a date string,
        // not the raw value. With the default time zone at UTC, "86400" becomes "1970-01-02".
        // Non-numeric text throws NumberFormatException, and very large values can overflow the
        // multiplication.
        long time = Long.parseLong(ctime);
        SimpleDateFormat fymd = new SimpleDateFormat("yyyy-MM-dd");
        this.ctime = fymd.format(new Date(time * 1000));
    }

    public int getIs_activity() {
        return is_activity;
    }

    public void setIs_activity(int is_activity) {
        this.is_activity = is_activity;
    }

    public String getUtime() {
        return utime;
    }

    public void setUtime(String utime) {
        // Same seconds-to-date conversion as setCtime, so utime holds only the day, not the time
        // of day.
        long time = Long.parseLong(utime);
        SimpleDateFormat fymd = new SimpleDateFormat("yyyy-MM-dd");
        this.utime = fymd.format(new Date(time * 1000));
    }

    public int getIs_del() {
        return is_del;
    }

    public void setIs_del(int is_del) {
        this.is_del = is_del;
    }

    public int getIs_original() {
        return is_original;
    }

    public void setIs_original(int is_original) {
        this.is_original = is_original;
    }

    public int getIcon_type() {
        return icon_type;
    }

    public void setIcon_type(int icon_type) {
        this.icon_type = icon_type;
    }

    public String getVideo_intro() {
        return video_intro;
    }

    public void setVideo_intro(String video_intro) {
        this.video_intro = video_intro;
    }

    public String getListingtime() {
        return listingtime;
    }

    public void setListingtime(String listingtime) {
        // Converts like setCtime; a non-numeric listingtime from JSON aborts the whole constructor
        // with NumberFormatException.
        long time = Long.parseLong(listingtime);
        SimpleDateFormat fymd = new SimpleDateFormat("yyyy-MM-dd");
        this.listingtime = fymd.format(new Date(time * 1000));
    }

    public String getUctime() {
        return uctime;
    }

    public void setUctime(String uctime) {
        // Same conversion again. Each call creates a new SimpleDateFormat, so no formatter
        // instance is shared across threads.
        long time = Long.parseLong(uctime);
        SimpleDateFormat fymd = new SimpleDateFormat("yyyy-MM-dd");
        this.uctime = fymd.format(new Date(time * 1000));
    }

    public String getBig_ids() {
        return big_ids;
    }

    public void setBig_ids(String big_ids) {
        this.big_ids = big_ids;
    }

    public String getMiddle_ids() {
        return middle_ids;
    }

    public void setMiddle_ids(String middle_ids) {
        this.middle_ids = middle_ids;
    }

    public String getSmall_ids() {
        return small_ids;
    }

    public void setSmall_ids(String small_ids) {
        this.small_ids = small_ids;
    }

    public int getOriginal_recommend() {
        return original_recommend;
    }

    public void setOriginal_recommend(int original_recommend) {
        this.original_recommend = original_recommend;
    }

    public int getVideo_order_count() {
        return video_order_count;
    }

    public void setVideo_order_count(int video_order_count) {
        this.video_order_count = video_order_count;
    }

    public int getVideo_tag_id() {
        return video_tag_id;
    }

    public void setVideo_tag_id(int video_tag_id) {
        this.video_tag_id = video_tag_id;
    }

    public String getTeaching_ids() {
        return teaching_ids;
    }

    public void setTeaching_ids(String teaching_ids) {
        this.teaching_ids = teaching_ids;
    }

    public int getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(int teacher_id) {
        this.teacher_id = teacher_id;
    }

    /**
     * Returns the stored map reference itself, so callers can change it in place.
     */
    public HashMap<String, Integer> getMzprice() {
        return mzprice;
    }

    public void setMzprice(HashMap<String, Integer> mzprice) {
        this.mzprice = mzprice;
    }

    public int getIscollect() {
        return iscollect;
    }

    public void setIscollect(int iscollect) {
        this.iscollect = iscollect;
    }

}
