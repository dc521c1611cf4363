/*
 * Holds a lecturer's id, name, intro, avatar and course count parsed from JSON. It is Serializable
 * so LecturerDetailsActivity can receive it as an Intent extra.
 */
package com.evratix.chuyouyun.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讲师
 */
public class Lecturer implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id; // 讲师的id
	private String name; // 讲师姓名
	private String intro; // 讲师简介
	private String head_img; // 讲师头像
	private int video_count; // 课程数

	/**
	 * 从Json数据初始化
	 */
	public Lecturer(JSONObject data) throws JSONException {
		this.id = data.getInt("id");
		this.name = data.getString("name");
		// The JSON keys here are "inro" and "headimg", not the field names; a missing key throws
		// JSONException.
		this.intro = data.getString("inro");
		this.head_img = data.getString("headimg");
		this.video_count = data.getInt("video_count");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIntro() {
		return intro;
	}

	public String getHead_img() {
		return head_img;
	}

	public int getVideo_count() {
		return video_count;
	}
}
