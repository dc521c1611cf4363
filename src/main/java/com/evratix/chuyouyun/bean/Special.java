/*
 * Holds one course album parsed from a server JSON object or filled in by hand. The JSON
 * constructor requires some keys and reads the rest only when present. Along the way it converts
 * listing and update times from Unix seconds into dates, strips book-title brackets from the
 * title, splits the comma-separated tag string, and merges price entries into one map that both
 * setMoney_data overloads share.
 */
package com.evratix.chuyouyun.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程专辑的详细类
 * 接收Json数据后新建此对象；也可在代码中进行赋值
 * */
public class Special  implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * id
	 * */
	private int id;
//	# 此专辑相关信息的变量
	private int uid;
	private String album_title;
	private int album_category;
	private int big_id;
	private int is_del;
	private int album_video;
	private int video_category;
	private int album_question_count;
	private int album_note_count;
	private int album_comment_count;
	private float album_score;
	private int album_collect_count;
	private String ctime;
	private String album_intro;
	private String listingtime;
	private String uctime;
	private String big_ids;
	private String middle_ids;
	private String small_ids;
	private int album_order_count;
	private int video_tag_id;
	private String teaching_ids;
	private int teacher_id;
//	# 保存获取到的价格的hash表
	private HashMap<String,Integer> money_data;
	private String[] str_tag;
	private int iscollect;

	public Special()
	{
	}
//	# 用服务器获取到的Json对象进行保存
	public Special(JSONObject jsonObject) throws JSONException{
		// get throws JSONException when id is missing, so the key is required. A JSON null value
		// is allowed and leaves id at 0; album_category is handled the same way.
		if(jsonObject.get("id")!=JSONObject.NULL)
		{
			this.setId(jsonObject.getInt("id"));
		}
		// Required key; the value goes through setAlbum_title, which strips surrounding brackets.
		this.setAlbum_title(jsonObject.getString("album_title"));
		if(jsonObject.get("album_category")!=JSONObject.NULL)
		{
			this.setAlbum_category(jsonObject.getInt("album_category"));
		}
		
		if (jsonObject.has("album_question_count")) {
			this.setAlbum_question_count(jsonObject.getInt("album_question_count"));
        }
		if (jsonObject.has("album_note_count")) {
			this.setAlbum_note_count(jsonObject.getInt("album_note_count"));
        }
		if (jsonObject.has("album_comment_count")) {
			this.setAlbum_comment_count(jsonObject.getInt("album_comment_count"));
        }
		if (jsonObject.has("album_score")) {
			// The score is read as a double and narrowed to float.
			this.setAlbum_score((float) jsonObject.getDouble("album_score"));
        }
		if (jsonObject.has("album_collect_count") && jsonObject.get("album_collect_count")!=JSONObject.NULL) {
			this.setAlbum_collect_count(jsonObject.getInt("album_collect_count"));
        }
		// These four string keys are required; any missing one throws JSONException.
		this.setBig_ids(jsonObject.getString("big_ids"));
		this.setMiddle_ids(jsonObject.getString("middle_ids"));
		this.setSmall_ids(jsonObject.getString("small_ids"));
		this.setAlbum_intro(jsonObject.getString("album_intro"));

		if (jsonObject.has("str_tag")) {
			this.setStr_tag(jsonObject.getString("str_tag"));
		}
		// Also required, because get throws on a missing key, but a JSON null is tolerated and
		// leaves the count at 0.
		if (jsonObject.get("album_order_count") != JSONObject.NULL ) {
			this.setAlbum_order_count(jsonObject.getInt("album_order_count"));
        }
		if (jsonObject.has("teaching_ids")) {
			this.setTeaching_ids(jsonObject.getString("teaching_ids"));
		}
		
				
		if(jsonObject.has("money_data"))
		{
			this.setMoney_data(jsonObject.getJSONObject("money_data"));
		}
		
		// Read after money_data into the same map, so a key present in both ends up with the
		// mzprice value.
		if(jsonObject.has("mzprice"))
		{
			this.setMoney_data(jsonObject.getJSONObject("mzprice"));
		}
			
		// Both times go through setters that turn Unix seconds into yyyy-MM-dd strings.
		if(jsonObject.has("listingtime")){	
			   this.setListingtime(jsonObject.getString("listingtime"));
			}
		if(jsonObject.has("uctime")){	
			   this.setUctime(jsonObject.getString("uctime"));
			}
		if (jsonObject.has("iscollect") && jsonObject.get("iscollect")!=JSONObject.NULL) {
			this.setIscollect(jsonObject.getInt("iscollect"));
		}
	}
	public Special(int id,String title,int catId,String cover,float score)
	{
		setId(id);
		setAlbum_title(title);
		setAlbum_category(catId);
		// The cover argument is stored as big_ids.
		setBig_ids(cover);
		setAlbum_score(score);
	}
//  # 下面是一些基本的get和set的方法
	public int getId() {
		return id;
	}
	public int getIscollect() {
		return iscollect;
	}
	public void setIscollect(int iscollect) {
		this.iscollect = iscollect;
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
	public String getAlbum_title() {
		return album_title;
	}
	public void setAlbum_title(String album_title) {
		
		// Each bracket style is removed once, ASCII first, then full-width. For example,
		// "<<《代数》>>" becomes "《代数》" and then "代数", and "《》" becomes an empty string.
		if (album_title.startsWith("<<") && album_title.endsWith(">>")) {
			album_title=album_title.substring(2, album_title.length()-2);
		}
		if (album_title.startsWith("《") && album_title.endsWith("》")) {
			album_title=album_title.substring(1, album_title.length()-1);
		}
		this.album_title = album_title;
	}
	public int getAlbum_category() {
		return album_category;
	}
	public void setAlbum_category(int album_category) {
		this.album_category = album_category;
	}
	public int getBig_id() {
		return big_id;
	}
	public void setBig_id(int big_id) {
		this.big_id = big_id;
	}
	public int getIs_del() {
		return is_del;
	}
	public void setIs_del(int is_del) {
		this.is_del = is_del;
	}
	public int getAlbum_video() {
		return album_video;
	}
	public void setAlbum_video(int album_video) {
		this.album_video = album_video;
	}
	public int getVideo_category() {
		return video_category;
	}
	public void setVideo_category(int video_category) {
		this.video_category = video_category;
	}
	public int getAlbum_question_count() {
		return album_question_count;
	}
	public void setAlbum_question_count(int album_question_count) {
		this.album_question_count = album_question_count;
	}
	public int getAlbum_note_count() {
		return album_note_count;
	}
	public void setAlbum_note_count(int album_note_count) {
		this.album_note_count = album_note_count;
	}
	public int getAlbum_comment_count() {
		return album_comment_count;
	}
	public void setAlbum_comment_count(int album_comment_count) {
		this.album_comment_count = album_comment_count;
	}
	public float getAlbum_score() {
		return album_score;
	}
	public void setAlbum_score(float album_score) {
		this.album_score = album_score;
	}
	public int getAlbum_collect_count() {
		return album_collect_count;
	}
	public void setAlbum_collect_count(int album_collect_count) {
		this.album_collect_count = album_collect_count;
	}
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public String getAlbum_intro() {
		return album_intro;
	}
	public void setAlbum_intro(String album_intro) {
		this.album_intro = album_intro;
	}
	public String getListingtime() {
		return listingtime;
	}
	public void setListingtime(String listingtime) {
		// Parses Unix seconds, multiplies by 1000 for Date's milliseconds and formats the day in
		// the default time zone; non-numeric text throws NumberFormatException.
		long lcc_time = Long.parseLong(listingtime);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		this.listingtime= formatter.format(new Date(lcc_time * 1000l));
	}
	public String getUctime() {
		return uctime;
	}
	public void setUctime(String uctime) {
		// Same seconds-to-date conversion as listingtime.
		long lcc_time = Long.parseLong(uctime);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		this.uctime= formatter.format(new Date(lcc_time * 1000l));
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
	public int getAlbum_order_count() {
		return album_order_count;
	}
	public void setAlbum_order_count(int album_order_count) {
		this.album_order_count = album_order_count;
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
//	# 后面这部分就复杂一点了，因为价格是用一个Hash表进行存取的
	public HashMap<String,Integer> getMoney_data() {
		return money_data;
	}
	/**
	 * Returns null when the key is absent. The map exists only after one of the setMoney_data
	 * methods has run.
	 */
	public Integer getPrice(String key)
	{
		return money_data.get(key);
	}	
	public void setMoney_data(String key,Integer value) {
		// Creates the map lazily, so the single-entry and JSON overloads add to the same map and
		// never clear earlier entries.
		if(this.money_data == null)
		this.money_data = new HashMap<String, Integer>(); 
		this.money_data.put(key, value);
	}
	public void setMoney_data(JSONObject mzprice) throws JSONException {
			if(this.money_data == null)
		this.money_data = new HashMap<String, Integer>(); 
		// Copies every key; getInt also accepts numeric strings. A non-numeric value throws
		// JSONException after the earlier keys have already been stored, and keys that already
		// exist are overwritten.
		Iterator<String> iter = mzprice.keys();

		while (iter.hasNext())
		{
			String key = iter.next();
			Integer value = mzprice.getInt(key);
			this.money_data.put(key, value);
		}
	}
//	# 存取一个数组的字符串用来保存课程的标签
	public void setStr_tag(String str_tag) {
		// An empty string leaves any earlier array in place (null by default). split drops
		// trailing empty pieces, so "a,b," gives ["a","b"].
		if(!"".equals(str_tag))
		{
			this.str_tag = str_tag.split(",");
		}
	}

	public String[] getStr_tag()
	{
		return str_tag;
	}
}
