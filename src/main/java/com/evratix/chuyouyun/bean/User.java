/*
 * Holds the logged-in user's identity, OAuth token pair, region ids and profile fields. toJSON
 * writes only the profile subset under the server's keys (uid, uname, face, sex, location, intro,
 * phone, email). The tokens, region ids, userJson and login time are left out. ChuYouApp.setMy
 * reads the token pair and uid from here.
 */
package com.evratix.chuyouyun.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户
 */
public class User {
	private int uid;
	private String userName;
	private String oauthToken;
	private String oauthTokenSecret;
	private int province;
	private int city;
	private int area;
	private String userFace;
	private int sex;
	private String location;
	private String intro;
	private String phone;
	private String email;
	private String userJson;
	// 本次登录的时间（秒）
	private String lastLoginTime = String.valueOf(System.currentTimeMillis() / 1000);

	public User() {
	}

	public User(String userName, String userFace) {
		this.userName = userName;
		this.userFace = userFace;
	}

	public String toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			// In org.json, putting a null value removes the key, so any null String field is
			// simply absent from the output.
			json.put("uname", userName);
			json.put("face", userFace);
			json.put("sex", sex);
			json.put("location", location);
			json.put("intro", intro);
			json.put("phone", phone);
			json.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOauthToken() {
		return oauthToken;
	}

	public void setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken;
	}

	public String getOauthTokenSecret() {
		return oauthTokenSecret;
	}

	public void setOauthTokenSecret(String oauthTokenSecret) {
		this.oauthTokenSecret = oauthTokenSecret;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUserJson(String userJson) {
		this.userJson = userJson;
	}

	/**
	 * The value is fixed when the object is created: whole seconds as decimal text. Integer
	 * division drops the milliseconds, so 12999 ms gives "12".
	 */
	public String getLastLoginTime() {
		return lastLoginTime;
	}
}
