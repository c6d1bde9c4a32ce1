/*
 * Caches the department list in the SQLite table xszj_depart_information: saveAll replaces every
 * row inside one transaction, and getAll reads the rows back sorted by pinyin. One lazily created
 * instance holds the DatabaseHelper from DatabaseHelper.getInstance. Each method opens the
 * database itself and closes it before returning.
 */
package com.zenmeza.cn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmeza.cn.entity.Depart;

import java.util.ArrayList;
import java.util.List;

public class DepartDao {

    /**
     * Static and set only by the private constructor, so it keeps the helper built from the first
     * context passed to getInstance.
     */
    private static DatabaseHelper dbHelper;
    private static DepartDao instance;

    private DepartDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    public static DepartDao getInstance(Context context) {
        // Created on the first call only; later calls ignore their context. The application
        // context is used so the cached helper is not tied to one screen.
        if (instance == null) {
            instance = new DepartDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 插入/更新部门
     *
     * @param departs
     * @return 成功返回1，失败返回0
     */
    public int saveAll(final List<Depart> departs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = 0;
        try {
            db.beginTransaction();
            // 清空数据
            db.delete("xszj_depart_information", null, null);
            // The delete above and these inserts share one transaction, so an exception rolls back
            // to the old rows. An empty list commits an empty table.
            for (int i = 0; i < departs.size(); i++) {
                Depart depart = departs.get(i);
                ContentValues values = new ContentValues();
                values.put("depart_id", depart.getId());
                values.put("compId", depart.getCompId());
                values.put("depart_name", depart.getName());
                values.put("num", depart.getNum());
                values.put("pinyin", depart.getPinyin());
                values.put("levelcode", depart.getLevelcode());
                // insert returns -1 instead of throwing when a row fails, so such a row is skipped
                // and result can still become 1.
                db.insert("xszj_depart_information", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // True only when an exception skipped the endTransaction above; ending the
                // transaction here without setTransactionSuccessful rolls it back.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }

        return result;
    }

    /**
     * 全部部门
     */
    public List<Depart> getAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Depart> departList = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM xszj_depart_information order by pinyin asc ", null);

        // No rows gives an empty list, never null.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Depart depart = new Depart();
                depart.setCompId(cursor.getString(cursor.getColumnIndex("compId")));
                depart.setId(cursor.getString(cursor.getColumnIndex("depart_id")));
                depart.setName(cursor.getString(cursor.getColumnIndex("depart_name")));
                depart.setNum(cursor.getString(cursor.getColumnIndex("num")));
                depart.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                departList.add(depart);
            }
        }
        cursor.close();
        if (db != null) {
            db.close();
        }


        return departList;
    }

}
