/*
 * Carries one bank card's holder, number, bank, branch, phone and region ids. It is built from a
 * JSON object and is Serializable, so it can travel in an Intent or Bundle.
 */
package com.evratix.chuyouyun.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡，字段名与 User/saveCard 的参数相同
 */
public class BankCard implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String accountmaster;// 开户人
	private String account;// 卡号
	private String accounttype;// 开户行
	private String tel_num;// 手机号
	private String bankofdeposit;// 开户支行
	private int province;// 省id
	private int city;// 市id
	private int area;// 区id

	/**
	 * 解析 User/card 返回的 data
	 */
	public BankCard(JSONObject jsonObject) throws JSONException {
		// Every key is required: a missing key makes getString or getInt throw JSONException, so
		// no partly filled card is returned. getInt also accepts a numeric string such as "12".
		this.id = jsonObject.getInt("id");
		this.accountmaster = jsonObject.getString("accountmaster");
		this.account = jsonObject.getString("account");
		this.accounttype = jsonObject.getString("accounttype");
		this.tel_num = jsonObject.getString("tel_num");
		this.bankofdeposit = jsonObject.getString("bankofdeposit");
		this.province = jsonObject.getInt("province");
		this.city = jsonObject.getInt("city");
		this.area = jsonObject.getInt("area");
	}

	public int getId() {
		return id;
	}

	public String getAccountmaster() {
		return accountmaster;
	}

	public String getAccount() {
		return account;
	}

	public String getAccounttype() {
		return accounttype;
	}

	public String getTel_num() {
		return tel_num;
	}

	public String getBankofdeposit() {
		return bankofdeposit;
	}

	public int getProvince() {
		return province;
	}

	public int getCity() {
		return city;
	}

	public int getArea() {
		return area;
	}
}
