/*
 * Holds a note's id, title, text, like and comment counts, time and author avatar, and implements
 * Parcelable so it can be passed in an Intent. writeToParcel and the private Parcel constructor
 * must handle the same fields in the same order. The platform rebuilds a Note through CREATOR, as
 * OwnerNoteDetails does with getParcelableExtra.
 */
package com.evratix.chuyouyun.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 笔记
 */
public class Note implements Parcelable {
	private int id;// 笔记id
	private String note_title;// 标题
	private String note_description;// 内容
	private int note_help_count;// 赞的人数
	private int note_comment_count;// 评论数
	private String strtime;// 发布时间
	private String userface;// 作者头像

	public Note(int id, String note_title, String note_description,
			int note_help_count, int note_comment_count, String strtime,
			String userface) {
		super();
		this.id = id;
		this.note_title = note_title;
		this.note_description = note_description;
		this.note_help_count = note_help_count;
		this.note_comment_count = note_comment_count;
		this.strtime = strtime;
		this.userface = userface;
	}

	/**
	 * Reads an int, two strings, two ints and two strings, mirroring writeToParcel. A new field
	 * must go at the same position in both methods, or every later field is read from the wrong
	 * slot.
	 */
	private Note(Parcel in) {
		id = in.readInt();
		note_title = in.readString();
		note_description = in.readString();
		note_help_count = in.readInt();
		note_comment_count = in.readInt();
		strtime = in.readString();
		userface = in.readString();
	}

	public int getId() {
		return id;
	}

	public String getNote_title() {
		return note_title;
	}

	public String getNote_description() {
		return note_description;
	}

	public int getNote_help_count() {
		return note_help_count;
	}

	public int getNote_comment_count() {
		return note_comment_count;
	}

	public String getStrtime() {
		return strtime;
	}

	public String getUserface() {
		return userface;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(note_title);
		dest.writeString(note_description);
		dest.writeInt(note_help_count);
		dest.writeInt(note_comment_count);
		dest.writeString(strtime);
		dest.writeString(userface);
	}

	public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
		@Override
		public Note createFromParcel(Parcel in) {
			return new Note(in);
		}

		@Override
		public Note[] newArray(int size) {
			return new Note[size];
		}
	};
}
