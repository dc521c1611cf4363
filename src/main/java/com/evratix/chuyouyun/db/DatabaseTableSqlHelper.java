/*
 * Creates the local User table that caches the signed-in account, and declares its column names
 * and several other table names as string constants for the other helpers. onCreate runs only when
 * the database file does not exist yet, and onUpgrade does nothing.
 */
package com.evratix.chuyouyun.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用户信息数据库创建类
 */
public class DatabaseTableSqlHelper extends SQLiteOpenHelper {

	public static final String tableName = "User";
	public static final String id = "id";
	public static final String uname = "uname";
	public static final String token = "token";
	public static final String secretToken = "secretToken";
	public static final String provinceId = "provinceId";
	public static final String cityId = "cityId";
	public static final String areaId = "areaId";
	public static final String face = "face";
	public static final String sex = "sex";
	public static final String location = "location";
	public static final String intro = "intro";
	public static final String userTel = "userTel";
	public static final String userEmail = "userEmail";
	public static final String userPhone = "userPhone";
	public static final String lastLogin = "lastLogin";
	public static final String QQ = "QQ";
	public static final String userTag = "userTag";
	public static final String followersCount = "followersCount";
	public static final String followedCount = "followedCount";
	/**
	 * Same column name as login, so both constants refer to the flag that UserSqlHelper filters
	 * on.
	 */
	public static final String isLogin = "login";
	public static final String userJson = "userJson";
	public static final String appInfo = "app_info";
	public static final String siteList ="sites";
	public static final String login = "login";
	public static final String myMessageTable = "user_message";
	public static final String myCommentTable = "my_comment";
	public static final String atMeTable = "at_me";
	public static final String attachTable = "attach";
	public static final String remindTable = "remind_message";
	public static final String regTime = "regTime";
	/**
	 * 用户数据库表结构
	 * @param context activity
	 * @param name 数据库名字
	 * @param factory 允许开发者提供一个自定义的 Cursor 来代替默认的 SQLiteCursor。一般设置为空
	 * @param version 数据版本
	 */
	public DatabaseTableSqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// uname and lastLogin are not null, so an insert lacking either one fails. id has no key
		// or unique constraint, so the same id can be inserted more than once. The login column is
		// declared boolean but holds 1 or 0.
		String sql = "Create Table if not exists User ( id integer," + "uname varchar not null," + "token varchar,"
				+ "secretToken varchar," + "provinceId integer," + "cityId integer," + "areaId integer,"
				+ "face varchar," + "sex varchar," + "location varchar," + "intro text,userTel varchar,userEmail varchar,userPhone varchar," + "lastLogin varchar not null," + "QQ varchar,userTag text,"
				+ "followersCount integer," + "followedCount integer," + "login boolean," + "userJson text)";
		db.execSQL(sql);
	}

	/**
	 * Raising VERSION on an existing install runs this instead of onCreate; because it is empty,
	 * the existing User table keeps its old columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
