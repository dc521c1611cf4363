/*
 * Holds one question with its author, counts, time and tags, built from a server JSON object,
 * filled by hand, or rebuilt from an Android Parcel. The JSON constructor maps two alternative key
 * sets onto the same fields and sends the time through setCtime, which turns Unix seconds into a
 * date string. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. CREATOR is the hook Android uses to call the Parcel constructor when the object is
 * unpacked from an intent or bundle.
 */
package com.evratix.chuyouyun.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 问答的实体类
public class Qa implements Parcelable
{
	private int id; // 问题的id
	private int type; // 问题的type
	private boolean follow_state;//話題是否关注
	private int uid; // uid是提问者的id
	private String username = "";// 用户的昵称
	private String wd_title = ""; // 问题的标题
	private String wd_description = ""; // 问题的描述
	private int wd_help_count = 0; // 问题的帮助数目
	private int wd_comment_count = 0; // 评论的计数
	private int wd_browse_count = 0; // 浏览的次数
	private int recommend; // 问题是否被推荐
	private int is_del; // 问题是否被删除
	/**
	 * Defaults to one zero entry, so a question whose JSON has no usable tags still reports a tag
	 * array of length one.
	 */
	private int[] tag_id = new int[1]; // 标签的id
	private String ctime = ""; // 时间
	/**
	 * Likewise defaults to a single empty string; the JSON constructor always resizes tag_id and
	 * tags together, so their lengths stay equal.
	 */
	private String[] tags=new String[]{""};   //标签的string
	private String userface="";

	public Qa()
	{
		super();
	}
// 提问者头像
	public void setUserface(String userface)
	{
		this.userface = userface;
	}

	public String getUserface()
	{
		return userface;
	}

// 只设置id、标题、时间和评论数的构造方法
	public Qa(int id,String wd_title,String ctime,int wd_comment_count)
	{
		this.id=id;
		this.wd_title=wd_title;
		// Stores ctime exactly as given, without the seconds-to-date conversion that setCtime
		// applies.
		this.ctime=ctime;
		this.wd_comment_count=wd_comment_count;
	}
// 从Json数据初始化的构造方法
	public Qa(JSONObject jsonObject) throws JSONException
	{
		// follow_state is optional: 0 maps to false, any other integer to true, and when the key
		// is absent the field stays false.
		if(jsonObject.has("follow_state"))
		{
			Log.i("info", "follow_state = "+ jsonObject.getInt("follow_state"));
			if (jsonObject.getInt("follow_state")==0) 
			{
				this.setFollow_state(false);
			}else{
				this.setFollow_state(true);
			}
		}
		// id and uid are required; getInt throws JSONException if either key is missing or not
		// numeric, and no object is built.
		this.setId(jsonObject.getInt("id"));
		this.setUid(jsonObject.getInt("uid"));
		if(jsonObject.has("uname"))
		{
			this.setUsername(jsonObject.getString("uname"));
		}else{
			this.setUsername("无名氏");
		}
		// The if without braces guards only the setUserface call. The title, description and count
		// checks below run whether or not userface is present.
		if(jsonObject.has("userface"))
			this.setUserface(jsonObject.getString("userface"));
			if (jsonObject.has("wd_title")) {
			this.setWd_title(jsonObject.getString("wd_title"));
			}
			// Checked after wd_title, so when both keys are present the qst_ value wins; the
			// description and comment count follow the same order.
			if (jsonObject.has("qst_title")) {
				this.setWd_title(jsonObject.getString("qst_title"));
				}	
			if (jsonObject.has("wd_description")) {
				this.setWd_description(jsonObject.getString("wd_description"));
				}
			if (jsonObject.has("qst_description")) {
				this.setWd_description(jsonObject.getString("qst_description"));
				}
			if (jsonObject.has("wd_browse_count")) {
				this.setWd_browse_count(jsonObject.getInt("wd_browse_count"));
				}
			// qst_help_count is the help count.
			if (jsonObject.has("qst_help_count")) {
				// Only the qst_ key feeds the help count; there is no wd_ variant to fall back on.
				this.setWd_help_count(jsonObject.getInt("qst_help_count"));
				}
			if (jsonObject.has("wd_comment_count")) {
				this.setWd_comment_count(jsonObject.getInt("wd_comment_count"));
				}
			if (jsonObject.has("qst_comment_count")) {
				this.setWd_comment_count(jsonObject.getInt("qst_comment_count"));
				}
		
		// Goes through setCtime, so the stored value is the formatted date, not the raw seconds.
		if(jsonObject.has("ctime"))
			this.setCtime(jsonObject.getString("ctime"));
		// An explicit JSON null for tags keeps the one-element defaults. Otherwise both arrays
		// take the list's length, so an empty list gives two empty arrays. Each element must be an
		// object with tag_id and name, or JSONException is thrown.
		if(jsonObject.has("tags") && jsonObject.get("tags")!=JSONObject.NULL)
		{
			JSONArray jsonArray = jsonObject.getJSONArray("tags");
			this.tag_id = new int[jsonArray.length()];
			this.tags = new String[jsonArray.length()];
			for(int i=0;i<jsonArray.length();i++)
			{
				JSONObject tag = jsonArray.getJSONObject(i);
				this.tag_id[i]=tag.getInt("tag_id");
				this.tags[i]=tag.getString("name");
			}
		}
	} 

	public boolean isFollow_state() {
		return follow_state;
	}

	public void setFollow_state(boolean follow_state) {
		this.follow_state = follow_state;
	}

	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getUid()
	{
		return uid;
	}

	public void setUid(int uid)
	{
		this.uid = uid;
	}

	public String getWd_title()
	{
		return wd_title;
	}

	public void setWd_title(String wd_title)
	{
		this.wd_title = wd_title;
	}

	public String getWd_description()
	{
		return wd_description;
	}

	public void setWd_description(String wd_description)
	{
		this.wd_description = wd_description;
	}

	public int getWd_help_count()
	{
		return wd_help_count;
	}

	public void setWd_help_count(int wd_help_count)
	{
		this.wd_help_count = wd_help_count;
	}

	public int getWd_comment_count()
	{
		return wd_comment_count;
	}

	public void setWd_comment_count(int wd_comment_count)
	{
		this.wd_comment_count = wd_comment_count;
	}

	public int getWd_browse_count()
	{
		return wd_browse_count;
	}

	public void setWd_browse_count(int wd_browse_count)
	{
		this.wd_browse_count = wd_browse_count;
	}

	public int getRecommend()
	{
		return recommend;
	}

	public void setRecommend(int recommend)
	{
		this.recommend = recommend;
	}

	public int getIs_del()
	{
		return is_del;
	}

	public void setIs_del(int is_del)
	{
		this.is_del = is_del;
	}

	public int[] getTag_id()
	{
		return tag_id;
	}

	public void setTag_id(int[] tag_id)
	{
		this.tag_id = tag_id;
	}

	public String getCtime()
	{
		return ctime;
	}

	public void setCtime(String ctime)
	{
		// Treats the string as Unix seconds and formats the day in the device's default time zone;
		// for example, "86400" becomes 1970-01-02 when that zone is UTC. A non-numeric string
		// throws NumberFormatException.
		long lcc_time = Long.parseLong(ctime);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		this.ctime = formatter.format(new Date(lcc_time * 1000l));
	}

	public String[] getTags()
	{
		return tags;
	}

	public void setTags(String[] tags)
	{
		this.tags = tags;
	}

	//----------------------------------Parcelable的使用----------------------------------
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest , int flags)
	{
		// This write order is the wire format. The Parcel constructor reads in exactly this order,
		// so adding or moving a field means changing both.
		dest.writeInt(this.id);
		dest.writeInt(this.type);
		dest.writeInt(this.uid);
		dest.writeString(this.wd_title);
		dest.writeString(this.username);
		dest.writeString(this.wd_description);
		dest.writeInt(this.wd_help_count);
		dest.writeInt(this.wd_comment_count);
		dest.writeInt(this.wd_browse_count);
		dest.writeInt(this.recommend);
		dest.writeInt(this.is_del);
		// The length goes first so the reader can allocate an array of that size before calling
		// readIntArray, which fills an existing array whose size must match what was written.
		dest.writeInt(this.tag_id.length);
		dest.writeIntArray(this.tag_id);
		dest.writeString(this.ctime);
		dest.writeInt(this.tags.length);
		dest.writeStringArray(this.tags);
		dest.writeString(this.userface);
	}

	public Qa(Parcel in)
	{
		this.id = in.readInt();
		this.type = in.readInt();
		this.uid = in.readInt();
		this.wd_title = in.readString();
		this.username = in.readString();
		this.wd_description=in.readString();
		this.wd_help_count=in.readInt();
		this.wd_comment_count=in.readInt();
		this.wd_browse_count=in.readInt();
		this.recommend=in.readInt();
		this.is_del=in.readInt();
		// Mirrors writeToParcel: read the length, allocate, then fill; the same is done for the
		// tag names below.
		int[] id_tag=new int[in.readInt()];
		in.readIntArray(id_tag);
		this.tag_id=id_tag;
		this.ctime=in.readString();
		String[] in_tag=new String[in.readInt()];
		in.readStringArray(in_tag);
		this.tags=in_tag;
		this.userface=in.readString();
	}

	/**
	 * Android calls createFromParcel to rebuild a Qa and newArray to size typed arrays when
	 * unparcelling.
	 */
	public static final Parcelable.Creator<Qa> CREATOR = new Creator<Qa>()
	{

		@Override
		public Qa[] newArray(int size)
		{
			return new Qa[size];
		}

		@Override
		public Qa createFromParcel(Parcel source)
		{
			return new Qa(source);
		}
	};
}
