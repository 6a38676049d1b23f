/*
 * Opens the SQLite file pjsdk_notices.db at schema version 1 and, on first open, creates the
 * single notice_data table that NoticeDao reads and writes.
 */
package com.zallato.center.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NoticeHelper extends SQLiteOpenHelper {

	public NoticeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public NoticeHelper(Context context) {
		super(context, "pjsdk_notices.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All columns are text with no key or unique rule, so duplicate rows are stored as given.
		String sql = "create table notice_data(userName varchar(25),gameId varchar(50),noticeId varchar(20),time varchar(20),navId varchar(10),status varchar(2))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
