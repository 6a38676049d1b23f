/*
 * Keeps a row per user name and game id for each notice entry in the notice_data table of
 * NoticeHelper, with status "0" for unread and "1" for read. Rows are added unread, updateStatus
 * marks them read, and the query overloads count matching rows. Every method opens the database
 * and closes it before returning, so no connection is held between calls. The game id is fixed at
 * construction and filters every method except delAll and getCount.
 */
package com.zallato.center.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallato.center.ZallaToSDK;

public class NoticeDao {

	private NoticeHelper helper;
	private String mGameId;

	public NoticeDao(Context context) {
		helper = new NoticeHelper(context);
		// Read once here, so a NoticeDao keeps the app id it had when it was built.
		mGameId = String.valueOf(ZallaToSDK.getAppId());
	}

	/** 添加公告的navid id 年月日时分秒 标记是否已查看 0 否 1 是 account gift customer 公告的key */
	public boolean add(String name, String noticeId, String navId, String time) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("userName", name);
		cv.put("gameId", mGameId);
		cv.put("noticeId", noticeId);
		cv.put("time", time);
		cv.put("navId", navId);
		cv.put("status", "0");

		// No duplicate check is made, so the same four values can be inserted twice and the
		// four-argument query then counts both. insert gives -1 on failure, which becomes false.
		long rowid = db.insert("notice_data", null, cv);
		db.close();
		return (rowid != -1);
	}

	// 修改
	public boolean updateStatus(String name, String navid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", "1");
		// Marks every row of that user and nav id as read, whatever its noticeId or time.
		long updatedRows = db.update("notice_data", values, "userName=? and navId=? and gameId=?", new String[] { name, navid, mGameId });
		db.close();
		return (updatedRows != -1);
	}

	// 查询
	public int query(String name, String navid) { // 得到所有未读公告数
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("notice_data", null, "userName=? and navId=? and status=? and gameId=?", new String[] { name, navid, "0", mGameId }, null, null, null);
		int count = 0;
		if (c != null) {
			// The cursor's row count is the result; three unread rows for that nav give 3.
			count = c.getCount();
			ZallaToLogger.d("----》NoticeDao_query ：" + count);
			c.close();
		}
		db.close();
		return count;
	}

	public int query(String name) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Counts unread rows of this user across all nav ids.
		Cursor c = db.query("notice_data", null, "userName=? and status=? and gameId=?", new String[] { name, "0", mGameId }, null, null, null);
		int count = 0;
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		db.close();
		return count;
	}

	public int query(String name, String navid, String noticeid, String time) { // 查询该条公告否存在数据库
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("notice_data", null, "userName=? and navId=? and noticeId=? and time=? and gameId=?", new String[] { name, navid, noticeid, time, mGameId }, null, null, null);
		int count = 0;
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		db.close();
		return count;
	}

	// 删除
	public void delete(String name, String noticeId, String navId, String time) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The status "0" filter means a row already marked read is kept.
		db.delete("notice_data", "userName=? and noticeId=? and navId=? and time=? and status=? and gameId=?", new String[] { name, noticeId, navId, time, "0", mGameId });
		db.close();
	}

	public int delAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// No where clause, so rows of all users and game ids are removed.
		int deletedRows = db.delete("notice_data", null, null);
		db.close();
		return deletedRows;
	}

	public int getCount() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from notice_data", null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

}
