/*
 * Holds one purchase record built from a server JSON object, with id, user, time, price, a
 * purchase flag and a Courses object that carries only the video id and title. The constructor
 * catches JSON errors itself, so bad input still produces an instance whose later fields keep
 * their defaults.
 */
package com.evratix.chuyouyun.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

//定义一个实现了Serializable接口的订单实体类
public class Shopping implements Serializable{
	
	private static final long serialVersionUID = 1L;
//  定义了一些基本数据
	private int id;
	private int uid;
	private String ctime;
	private Courses video_info;
	private Boolean is_buy;
	private int price;

	public Shopping()
	{
		super();
	}
//通过构造方法，我们使用json数据初始化Shopping类
	public Shopping(JSONObject jsonObject)
	{
		try
		{
			// A missing id or uid becomes 0 instead of throwing.
			if(jsonObject.has("id"))
			{
				this.setId(jsonObject.getInt("id"));
			}else{
				this.setId(0);
			}

			if(jsonObject.has("uid"))
			{
				this.setUid(jsonObject.getInt("uid"));
			}else{
				this.setUid(0);
			}

			if(jsonObject.has("ctime"))
			{
				this.setCtime(jsonObject.getString("ctime"));
			}

			// price is required: a missing key throws JSONException, which is caught, leaving
			// price 0 and is_buy and video_info null. "" or "null" becomes 0. Other non-numeric
			// text throws NumberFormatException, which is not caught here.
			String price = jsonObject.getString("price");
			if(!price.equals("") && !price.equals("null"))
			{
				this.setPrice(Integer.parseInt(price));
			}else{
				this.setPrice(0);
			}

			// Only the exact text "false" (also what a JSON boolean false reads as) gives false;
			// any other value, such as "0", gives true.
			if(jsonObject.getString("is_buy").equals("false"))
			{
				this.setIs_buy(false);
			}else{
				this.setIs_buy(true);
			}

			if(jsonObject.has("video_info"))
			{
				JSONObject videoInfo = jsonObject.getJSONObject("video_info");
				// Only id and video_title are copied into the Courses object; its other fields
				// keep their defaults.
				Courses course = new Courses();

				if(videoInfo.has("id"))
				{
					course.setId(videoInfo.getInt("id"));
				}

				if(videoInfo.has("video_title"))
				{
					course.setVideo_title(videoInfo.getString("video_title"));
				}

				this.setVideo_info(course);
			}
		} catch (JSONException e)
		{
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
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public Boolean getIs_buy() {
		return is_buy;
	}
	public void setIs_buy(Boolean is_buy) {
		this.is_buy = is_buy;
	}
	public Courses getVideo_info() {
		return video_info;
	}
	public void setVideo_info(Courses video_info) {
		this.video_info = video_info;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
}
