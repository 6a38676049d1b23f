/*
 * Stores and queries ad records in the ad_data table of AdHelper's database, keyed by the username
 * in Consts.CUR_USERNAME plus an ad id. Records are added with a popup count and status of zero.
 * They are read back while still eligible, updated as they are shown, and purged by add date.
 * Every method opens its own database handle and closes it before returning, so calls do not share
 * a connection.
 */
package com.zallato.center.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallato.center.Consts;
import com.zallato.center.bean.ZallaToAdPopBean;

import java.util.ArrayList;

public class AdDao {
    private AdHelper helper;

    public AdDao(Context context) {
        helper = new AdHelper(context);
    }

    // 添加广告数据信息
    public boolean add(ZallaToAdPopBean adBean) {
        //获取SQLiteDatabase实例
        SQLiteDatabase db = helper.getWritableDatabase();
        // 创建ContentValues实例存储数据键值对
        ContentValues values = new ContentValues();
        // Rows belong to the user current at insert time, and every query filters on the same
        // value, so switching users hides other users' rows.
        values.put("userName", Consts.CUR_USERNAME);
        // delOutData compares this string through SQLite strftime, so only values SQLite can parse
        // as a date can ever match its delete.
        values.put("addTime", TimerUtils.getToday());
        values.put("id", adBean.id);
        values.put("url", adBean.advUrl);
        values.put("title", adBean.adSubTitle);//图标标题
        values.put("titleIcon", adBean.adLitImage);
        values.put("popupCount", 0);//累计弹出图片广告的次数
        values.put("status", 0);//是否弹出
        // insert returns -1 on failure. The table has no unique key, so adding the same id twice
        // creates two rows; queryExist can check beforehand.
        long result = db.insert("ad_data", null, values);
        db.close();
        return result != -1;
    }

    //删除两天前当日添加的数据
    public void delOutData() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Matches only rows whose date is exactly two days before today by SQLite's UTC 'now'. Run
        // today, it removes rows added two days ago but not rows added three days ago.
        db.delete("ad_data", "strftime('%Y-%m-%d',addTime)=strftime('%Y-%m-%d','now','-2 day')", new String[]{});
        db.close();
    }

    //更新本地数据（主要更新图片广告是否弹出打开）
    public boolean updateStatus(String id, int num, int status) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("popupCount", num);
        values.put("status", status);
        // update yields the number of rows changed, so a call that matches no row still returns
        // true.
        long result = db.update("ad_data", values, "userName=? and id=?", new String[]{Consts.CUR_USERNAME,id});
        db.close();
        return result != -1;
    }

    //查询当前用户在指定id下是否存在数据
    public int queryExist(String id) {
        //获取SQLiteDatabase实例
        SQLiteDatabase db = helper.getReadableDatabase();
        ArrayList<String> datas = new ArrayList<String>(10);
        //查询获得游标
        Cursor cursor = db.query("ad_data", null, "userName=? and id=?", new String[]{Consts.CUR_USERNAME, id}, null, null, null);

        //判断游标是否为空
        int count = 0;
        if (cursor != null) {
            // 0 means no row for this user and id; more than 1 means the id was added repeatedly.
            count = cursor.getCount();
            cursor.close();
        }
        //关闭SQLiteDatabase
        db.close();
        return count;
    }

    //查询当前用户未弹出且弹出次数少于5次的广告数据
    public ArrayList<ZallaToAdPopBean> query() {
        SQLiteDatabase db = helper.getReadableDatabase();
        ArrayList<ZallaToAdPopBean> datas = new ArrayList<ZallaToAdPopBean>(10);
        //查询获得游标
        Cursor cursor = db.query("ad_data", null, "userName=? and status=? and popupCount<?", new String[]{Consts.CUR_USERNAME, "0", "5"}, null, null, null);
        //判断游标是否为空; moveToFirst():定位到第一条记录,
        if (cursor != null && cursor.moveToFirst()) {
            //遍历游标
            for (int i = 0; i < cursor.getCount(); i++) {
                // Only id, url, title and icon are copied into the bean; popupCount, status and
                // addTime are not loaded.
                ZallaToAdPopBean adBean = new ZallaToAdPopBean();
                adBean.id = cursor.getString(cursor.getColumnIndex("id"));
                adBean.advUrl = cursor.getString(cursor.getColumnIndex("url"));
                adBean.adSubTitle = cursor.getString(cursor.getColumnIndex("title"));
                adBean.adLitImage = cursor.getString(cursor.getColumnIndex("titleIcon"));
                datas.add(adBean);
                //移动到下一条
                cursor.moveToNext();
            }
        }
        // Closed outside the read block so the cursor is also released when the result is empty
        // and moveToFirst returns false.
        if (cursor != null) {
            cursor.close();
        }
        //关闭SQLiteDatabase
        db.close();
        return datas;
    }


    //查询当前用户在指定id下弹出图片广告次数(popupCount)
    public int queryPopCount(String id) {
        SQLiteDatabase db = helper.getReadableDatabase();
        int num = 0;
        Cursor cursor = db.query("ad_data", null, "userName=? and id=?", new String[]{Consts.CUR_USERNAME, id}, null, null, null);
        //判断游标是否为空
        if (cursor != null && cursor.moveToFirst()) {
            // If several rows share the id, the count comes from the first row returned. With no
            // row, 0 is returned, the same as a real count of zero.
            num = cursor.getInt(cursor.getColumnIndex("popupCount"));
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return num;
    }
}
