/*
 * Holds a system message and implements Parcelable so it can travel in an Intent. writeToParcel
 * and the Parcel constructor write and read id, title, contents, time and the read flag in one
 * fixed order.
 */
package com.evratix.chuyouyun.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 系统消息
 */
public class SystemMsg implements Parcelable {
	private int id;// 消息id
	private String title;// 标题
	private String contents;// 内容
	private String time;// 发送时间
	private boolean is_read;// 是否已读

	public SystemMsg(int id, String title, String contents, String time,
			boolean is_read) {
		super();
		this.id = id;
		this.title = title;
		this.contents = contents;
		this.time = time;
		this.is_read = is_read;
	}

	private SystemMsg(Parcel in) {
		id = in.readInt();
		title = in.readString();
		contents = in.readString();
		time = in.readString();
		// The flag travels as an int: writeToParcel stores 1 for true and 0 for false, and only 1
		// reads back as true.
		is_read = in.readInt() == 1;
	}

	public String getContents() {
		return contents;
	}

	public String getTime() {
		return time;
	}

	public boolean isIs_read() {
		return is_read;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(contents);
		dest.writeString(time);
		dest.writeInt(is_read ? 1 : 0);
	}

	public static final Parcelable.Creator<SystemMsg> CREATOR = new Parcelable.Creator<SystemMsg>() {
		@Override
		public SystemMsg createFromParcel(Parcel in) {
			return new SystemMsg(in);
		}

		@Override
		public SystemMsg[] newArray(int size) {
			return new SystemMsg[size];
		}
	};
}
