/*
 * Plain holder for a tag's id, name and use count; count has a setter but no getter here.
 */
package com.evratix.chuyouyun.bean;

/**
 * 标签
 */
public class Mark {
	private int id; // 标签的id
	private String name; // 标签名
	private int count; // 使用次数

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
