/*
 * Stores the signed-in user in the User table and reads it back, through one shared
 * DatabaseTableSqlHelper. addUser inserts a row; updateUser, updateUserFace and setUserLogout
 * change the rows whose id matches the user id; getLoginedUser and getUser read the first matching
 * row back into a User. getLoginedUser filters on the login flag, which addUser and updateUser
 * write, so a user counts as logged in only after addUser(user, true) or updateUser. Each read or
 * write gets the database from the helper on demand.
 */
package com.evratix.chuyouyun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evratix.chuyouyun.bean.User;
import com.evratix.chuyouyun.exception.UserDataInvalidException;

public class UserSqlHelper extends SqlHelper{
	private DatabaseTableSqlHelper dbHelper;
	private static UserSqlHelper instance = null;
	private UserSqlHelper(Context context){
		dbHelper = new DatabaseTableSqlHelper(context, DB_NAME, null, VERSION);
	}
	
	/**
	 * Lazily created singleton; the context given on the first call is the one the database helper
	 * keeps.
	 */
	public static UserSqlHelper getInstance(Context context){
		if(instance==null){
			instance = new UserSqlHelper(context);
		}
		return instance;
	}
	
	/**
	 * Inserts a new row and returns its row id, or -1 when the insert fails, for example when
	 * uname or lastLogin is null. Existing rows with the same id are kept, so adding a user twice
	 * leaves two rows.
	 */
	public long addUser(User user,boolean isLogin){
		ContentValues map = new ContentValues();
		map.put(DatabaseTableSqlHelper.id, user.getUid());
		map.put(DatabaseTableSqlHelper.uname, user.getUserName());
		map.put(DatabaseTableSqlHelper.token, user.getOauthToken());
		map.put(DatabaseTableSqlHelper.secretToken, user.getOauthTokenSecret());
		map.put(DatabaseTableSqlHelper.provinceId, user.getProvince());
		map.put(DatabaseTableSqlHelper.cityId, user.getCity());
		map.put(DatabaseTableSqlHelper.areaId, user.getArea());
		map.put(DatabaseTableSqlHelper.face, user.getUserFace());
		map.put(DatabaseTableSqlHelper.sex, user.getSex());
		map.put(DatabaseTableSqlHelper.location, user.getLocation());
		map.put(DatabaseTableSqlHelper.intro, user.getIntro());
		// userTel and userPhone both take getPhone, and QQ, userTag and the two counters start as
		// empty or zero.
		map.put(DatabaseTableSqlHelper.userTel, user.getPhone());
		map.put(DatabaseTableSqlHelper.userEmail, user.getEmail());
		map.put(DatabaseTableSqlHelper.userPhone, user.getPhone());
		map.put(DatabaseTableSqlHelper.lastLogin, user.getLastLoginTime());
		map.put(DatabaseTableSqlHelper.QQ, "");
		map.put(DatabaseTableSqlHelper.userTag, "");
		map.put(DatabaseTableSqlHelper.followersCount, 0);
		map.put(DatabaseTableSqlHelper.followedCount, 0);
		// Stored as 1 or 0, which getLoginedUser matches with tranBoolean(true).
		map.put(DatabaseTableSqlHelper.isLogin, isLogin);
		map.put(DatabaseTableSqlHelper.userJson, user.toJSON());;
		return dbHelper.getWritableDatabase().insert(DatabaseTableSqlHelper.tableName, null, map);
	}
	
	public void clear(){
		// Removes every row, including the logged-in user.
		dbHelper.getWritableDatabase().execSQL("delete from "+DatabaseTableSqlHelper.tableName);
	}
	
	public User getLoginedUser() throws UserDataInvalidException{
		// Selects rows where login=1. Only the first is read, so when several rows are logged in,
		// the one returned depends on row order.
		Cursor cursor = dbHelper.getReadableDatabase().query(
				DatabaseTableSqlHelper.tableName, 
				null, 
				DatabaseTableSqlHelper.isLogin+"="+tranBoolean(true), 
				null, null, null, null
				);
		if(cursor==null){
			throw new UserDataInvalidException();
		}
		User user = new User();
		// No matching row means no one is logged in, and this is reported as
		// UserDataInvalidException.
		if(cursor.moveToFirst()){
			user.setUid(cursor.getInt(cursor.getColumnIndex(DatabaseTableSqlHelper.id)));
			user.setUserName(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.uname)));
			user.setOauthToken(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.token)));
			user.setOauthTokenSecret(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.secretToken)));
			user.setProvince(cursor.getInt(cursor.getColumnIndex(DatabaseTableSqlHelper.provinceId)));
			user.setCity(cursor.getInt(cursor.getColumnIndex(DatabaseTableSqlHelper.cityId)));
			user.setArea(cursor.getInt(cursor.getColumnIndex(DatabaseTableSqlHelper.areaId)));
			user.setUserFace(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.face)));
			// sex is read with getInt, so a stored text value that is not a number comes back as
			// 0.
			user.setSex(cursor.getInt(cursor.getColumnIndex(DatabaseTableSqlHelper.sex)));
			user.setIntro(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.intro)));
			user.setPhone(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.userTel)));
			user.setEmail(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.userEmail)));
			user.setPhone(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.userPhone)));
			cursor.close();
		}else{
			cursor.close();
			throw new UserDataInvalidException();
		}
		cursor.close();
		return user;
	}
	/**
	 * sql is a WHERE clause without the keyword, for example "id=5"; null matches every row. Only
	 * the first row is read, and unlike getLoginedUser this also fills location and userJson.
	 */
	public User getUser(String sql) throws UserDataInvalidException{
		Cursor cursor = dbHelper.getReadableDatabase().query(
				DatabaseTableSqlHelper.tableName, 
				null, 
				sql, 
				null,null,null,null
				);
		if(cursor==null){
			throw new UserDataInvalidException();
		}
		User user = new User();
		if(cursor.moveToFirst()){
			user.setUid(cursor.getInt(cursor.getColumnIndex(DatabaseTableSqlHelper.id)));
			user.setUserName(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.uname)));
			user.setOauthToken(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.token)));
			user.setOauthTokenSecret(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.secretToken)));
			user.setProvince(cursor.getInt(cursor.getColumnIndex(DatabaseTableSqlHelper.provinceId)));
			user.setCity(cursor.getInt(cursor.getColumnIndex(DatabaseTableSqlHelper.cityId)));
			user.setLocation(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.location)));
			user.setUserFace(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.face)));
			user.setSex(cursor.getInt(cursor.getColumnIndex(DatabaseTableSqlHelper.sex)));
			user.setIntro(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.intro)));
			user.setPhone(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.userTel)));
			user.setEmail(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.userEmail)));
			user.setPhone(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.userPhone)));
			user.setUserJson(cursor.getString(cursor.getColumnIndex(DatabaseTableSqlHelper.userJson)));
		}else{
			cursor.close();
			throw new UserDataInvalidException();
		}
		cursor.close();
		return user;
	}

	/**
	 * Closes the helper's open database; later calls reopen it on demand.
	 */
	@Override
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Rewrites the profile columns of the row whose id equals user.getUid() and also marks it
	 * logged in. Returns the number of rows changed, which is 0 if no row has that id. id,
	 * lastLogin, QQ, userTag and the counters are left as they are.
	 */
	public int updateUser(User user){
	    ContentValues map = new ContentValues();
		map.put(DatabaseTableSqlHelper.uname, user.getUserName());
		map.put(DatabaseTableSqlHelper.token, user.getOauthToken());
		map.put(DatabaseTableSqlHelper.secretToken, user.getOauthTokenSecret());
		map.put(DatabaseTableSqlHelper.provinceId, user.getProvince());
		map.put(DatabaseTableSqlHelper.cityId, user.getCity());
		map.put(DatabaseTableSqlHelper.areaId, user.getArea());
		map.put(DatabaseTableSqlHelper.location, user.getLocation());
		map.put(DatabaseTableSqlHelper.face, user.getUserFace());
		map.put(DatabaseTableSqlHelper.sex, user.getSex());
		map.put(DatabaseTableSqlHelper.intro, user.getIntro());
		map.put(DatabaseTableSqlHelper.userTel, user.getPhone());
		map.put(DatabaseTableSqlHelper.userEmail, user.getEmail());
		map.put(DatabaseTableSqlHelper.userPhone, user.getPhone());
		map.put(DatabaseTableSqlHelper.userJson, user.toJSON());
		map.put(DatabaseTableSqlHelper.isLogin, true);
		return dbHelper.getWritableDatabase().update(DatabaseTableSqlHelper.tableName, 
				map, DatabaseTableSqlHelper.id+"="+user.getUid(), null);
}
	
	// 根据id更新用户的头像字段
			public int updateUserFace(User user) {
				// Returns the count of rows whose id matched, or 0 when none did.
				ContentValues map = new ContentValues();
				map.put(DatabaseTableSqlHelper.face, user.getUserFace());
				return dbHelper.getWritableDatabase().update(
						DatabaseTableSqlHelper.tableName, 
						map, 
						DatabaseTableSqlHelper.id+"="+user.getUid(), null);
			}
			
			//根据用户id更改user为未登录状态
			public int setUserLogout(User user){
				// Clears only the login flag, so the row and its tokens stay available for later
				// reads through getUser.
				ContentValues map = new ContentValues();
				map.put(DatabaseTableSqlHelper.isLogin, false);
				return dbHelper.getWritableDatabase().update(
						DatabaseTableSqlHelper.tableName, 
						map, 
						DatabaseTableSqlHelper.id+"="+user.getUid(), null);
			}

}
