/*
 * Opens the SQLite database thtdb at schema version 1 and creates a single table thttable with one
 * text column, info, on first use. On a version change the table is dropped and recreated, which
 * discards every stored row.
 */
package com.evbetec.mobil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlDbHandler extends SQLiteOpenHelper {

	private static final int ver=1;
	private static final String dbName="thtdb";
	
	public SqlDbHandler(Context c) {
		super(c, dbName, null, ver);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE thttable (info TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		try{
			db.execSQL("DROP TABLE IF EXISTS thttable");
			onCreate(db);
		}catch(Exception e){
			
		}
	}
}
