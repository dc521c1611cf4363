/*
 * Holds one private message with its sender uid, time and text. The sender's avatar and the
 * direction flag are set afterwards through setters.
 */
package com.evratix.chuyouyun.bean;

/**
 * 一条私信聊天记录
 */
public class ChatMsg {
	private int fromUid;// 发送者uid
	private String time;// 发送时间
	private String content;// 内容，表情写作 [名称]
	private String head;// 发送者头像
	private boolean msgType;// 发送者与会话的 to_uid 相同时为 true

	/**
	 * head stays null and msgType false until their setters are called.
	 */
	public ChatMsg(int fromUid, String time, String content) {
		super();
		this.fromUid = fromUid;
		this.time = time;
		this.content = content;
	}

	public int getFromUid() {
		return fromUid;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
