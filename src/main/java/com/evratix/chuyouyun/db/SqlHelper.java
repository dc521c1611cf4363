/*
 * Holds the shared database name and version, and maps booleans to 1 or 0.
 */
package com.evratix.chuyouyun.db;

public abstract class SqlHelper {
	protected static final String DB_NAME = "chuyouyun";
	protected static final int VERSION = 12;
	
	abstract public void close();
	
	public int tranBoolean(boolean b){
		return b?1:0;
	}

}
