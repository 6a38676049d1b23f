/*
 * Creates and opens the SQLite database file that AdDao uses. The single ad_data table is defined
 * at schema version 1 when the file is first created.
 */
package com.zallato.center.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdHelper extends SQLiteOpenHelper {
    public AdHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    /**
     * Fixes the file name and version 1; the other constructor lets callers choose both.
     */
    public AdHelper(Context context) {
        super(context, "songshusdka_ads.db", null, 1);
    }

    /**
     * 首次创建数据库的时候调用
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建SQL语句
        String sql = "create table ad_data(userName varchar(20),addTime varchar(12),id varchar(10),url varchar(100),title varchar(20),titleIcon varchar(100),popupCount Integer,status Integer)";
        //创建表
        db.execSQL(sql);
    }

    /**
     * Empty, so raising the version number leaves the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //版本号变高的时候调用
    }
}
