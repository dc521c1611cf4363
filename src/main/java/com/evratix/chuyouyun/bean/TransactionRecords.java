package com.evratix.chuyouyun.bean;

/**
 * 交易记录
 */
public class TransactionRecords {
	private int id;// 记录id
	private int uid;// 用户uid
	private int video_id;// 购买的课程id
	private String time;// 交易时间
	private int price;// 价格，学币为整数，如 30 显示为 "-30学币"
	private String title;// 购买的课程名称

	public TransactionRecords(int id, int uid, int video_id, String time,
			float price, String title) {
		super();
		this.id = id;
		this.uid = uid;
		this.video_id = video_id;
		this.time = time;
		this.price = (int) price;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTime() {
		return time;
	}

	public int getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}
}
