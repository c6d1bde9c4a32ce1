/*
 * Caches pages of dynamic entries as JSON text in xszj_dynamic_json_info, grouped by type and
 * userId and optionally by subType. The two save methods write a list in one transaction, first
 * deleting the matching group when isClear is set. The two get methods read a group back as
 * NewDynamic objects carrying dynId, the JSON text and type. getByTypeAndUser and saveAll ignore
 * subType, so they also see and clear rows written by saveAllWithSubType for the same type and
 * user.
 */
package com.zenmeza.cn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmeza.cn.entity.NewDynamic;

import java.util.ArrayList;
import java.util.List;

public class DynamicDao {

    private static DatabaseHelper dbHelper;
    private static DynamicDao instance;

    private DynamicDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Created on the first call only; later calls ignore their context.
     */
    public static DynamicDao getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 获取动态
     *
     * @param type
     * @param userId
     */
    public List<NewDynamic> getByTypeAndUser(int type, String userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Both keys are bound as text. String.valueOf turns a null userId into the string "null",
        // which matches no row stored with a null userId.
        Cursor cursor = db.rawQuery("SELECT * FROM xszj_dynamic_json_info where type = ? and userId = ?",
                new String[]{String.valueOf(type), String.valueOf(userId)});
        List<NewDynamic> dynamicList = null;
        // Gives an empty list when nothing matches; returns null only if rawQuery returned no
        // cursor.
        if (cursor != null) {
            dynamicList = new ArrayList<>();
            while (cursor.moveToNext()) {
                NewDynamic dynamic = new NewDynamic();
                // Only dynId, dynJson and type are copied; userId and subType are not set on the
                // returned objects.
                dynamic.setDynId(cursor.getInt(cursor.getColumnIndex("dynId")));
                dynamic.setDynJson(cursor.getString(cursor.getColumnIndex("dynJson")));
                dynamic.setType(cursor.getInt(cursor.getColumnIndex("type")));
                dynamicList.add(dynamic);
            }
        }
        cursor.close();
        if (db != null) {
            db.close();
        }

        return dynamicList;
    }

    /**
     * 获取动态
     *
     * @param type
     * @param userId
     */
    public List<NewDynamic> getByTypeSubTypeAndUser(int type, String userId,int subtype) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // type and subtype are ints, so concatenation can only insert digits. For example, type 2
        // and subtype 5 give "type = 2 and subType = 5". userId is still bound as a parameter.
        Cursor cursor = db.rawQuery("SELECT * FROM xszj_dynamic_json_info where type = " + type + " and subType = " + subtype + " and userId = ?",
                new String[]{String.valueOf(userId)});
        List<NewDynamic> dynamicList = null;
        if (cursor != null) {
            dynamicList = new ArrayList<>();
            while (cursor.moveToNext()) {
                NewDynamic dynamic = new NewDynamic();
                dynamic.setDynId(cursor.getInt(cursor.getColumnIndex("dynId")));
                dynamic.setDynJson(cursor.getString(cursor.getColumnIndex("dynJson")));
                dynamic.setType(cursor.getInt(cursor.getColumnIndex("type")));
                dynamicList.add(dynamic);
            }
        }
        cursor.close();
        if (db != null) {
            db.close();
        }
        return dynamicList;
    }



    /**
     * 批量插入动态
     *
     * @param type
     * @param userId
     * @param newDynamicList
     * @param isClear 是否先删除该类型和用户的旧数据
     */
    public void saveAll(final List<NewDynamic> newDynamicList, final int type, final String userId, boolean isClear) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        if (isClear) {
            // This delete does not look at subType, so with isClear it also removes rows saved by
            // saveAllWithSubType for the same type and user. Without isClear, the new rows are
            // added alongside the old ones.
            db.delete("xszj_dynamic_json_info", "type=? and userId=?", new String[]{String.valueOf(type), String.valueOf(userId)});
        }
        for (int i = 0; i < newDynamicList.size(); i++) {
            NewDynamic dynamic = newDynamicList.get(i);
            ContentValues values = new ContentValues();
            values.put("dynId", dynamic.getDynId());
            values.put("dynJson", dynamic.getDynJson());
            // The stored type always comes from the parameter, not from each NewDynamic.
            values.put("type", type);
            values.put("userId", userId);
            db.insert("xszj_dynamic_json_info", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        if (db != null) {
            db.close();
        }
    }

    public void saveAllWithSubType(final List<NewDynamic> newDynamicList, final int type, final String userId, boolean isClear, final int subType) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        if (isClear) {
            // subType is bound as its decimal text (for example, 3 becomes "3"), so only that
            // subtype's rows for this type and user are cleared.
            db.delete("xszj_dynamic_json_info", "type=? and userId = ?  and subType = ? ", new String[]{String.valueOf(type), String.valueOf(userId),""+subType});
        }
        for (int i = 0; i < newDynamicList.size(); i++) {
            NewDynamic dynamic = newDynamicList.get(i);
            ContentValues values = new ContentValues();
            values.put("dynId", dynamic.getDynId());
            values.put("dynJson", dynamic.getDynJson());
            values.put("type", type);
            values.put("userId", userId);
            values.put("subType", subType);
            db.insert("xszj_dynamic_json_info", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        if (db != null) {
            db.close();
        }
    }
}
