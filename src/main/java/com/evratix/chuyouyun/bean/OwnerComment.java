/*
 * Holds one comment the user received: its id, its HTML text, the title of what was commented on,
 * the time and the commenter as a User.
 */
package com.evratix.chuyouyun.bean;

/**
 * 收到的评论
 */
public class OwnerComment {
	private int id;// 评论id
	private int uid;// 评论者uid
	private String comment_content;// 评论内容（HTML）
	private String comment_title;// 被评论的内容
	private String ctime;// 评论时间
	private User comment_user;// 评论者

	/**
	 * uid is stored but has no getter; callers reach the commenter through getComment_user.
	 */
	public OwnerComment(int id, int uid, String comment_content,
			String comment_title, String ctime, User comment_user) {
		super();
		this.id = id;
		this.uid = uid;
		this.comment_content = comment_content;
		this.comment_title = comment_title;
		this.ctime = ctime;
		this.comment_user = comment_user;
	}

	public int getId() {
		return id;
	}

	public String getComment_content() {
		return comment_content;
	}

	public String getComment_title() {
		return comment_title;
	}

	public String getCtime() {
		return ctime;
	}

	public User getComment_user() {
		return comment_user;
	}
}
