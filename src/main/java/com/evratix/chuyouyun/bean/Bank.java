/*
 * Holds one bank name and the time it was saved. The no-argument constructor and setters let the
 * afinal ORM create rows and fill them.
 */
package com.evratix.chuyouyun.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 开户行名称，存在 bank 表中，_id 为主键
 */
@Table(name = "bank")
public class Bank {
	@Id(column = "_id")
	private int _id;
	private String bank;// 银行名称
	private long time;// 保存时间

	public Bank() {
		super();
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
