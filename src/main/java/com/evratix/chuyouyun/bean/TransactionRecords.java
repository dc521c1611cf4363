/*
 * Holds one course purchase record; getPrice formats the stored float price for display.
 */
package com.evratix.chuyouyun.bean;

/**
 * 交易记录
 */
public class TransactionRecords {
	private int id;// 记录id
	private int uid;// 用户uid
	private int video_id;// 购买的课程id
	private String time;// 交易时间
	private float price;// 价格，整数不带小数显示，如 30 显示为 "-30学币"，12.5 显示为 "-12.5学币"
	private String title;// 购买的课程名称

	public TransactionRecords(int id, int uid, int video_id, String time,
			float price, String title) {
		super();
		this.id = id;
		this.uid = uid;
		this.video_id = video_id;
		this.time = time;
		this.price = price;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTime() {
		return time;
	}

	public String getPrice() {
		// A float beyond int range casts to Integer.MAX_VALUE, so 3e9f fails the equality test and
		// prints as "3.0E9".
		return price == (int) price ? String.valueOf((int) price) : String.valueOf(price);
	}

	public String getTitle() {
		return title;
	}
}
