/*
 * Persists customer records in the customer table through the shared DatabaseHelper. It offers a
 * full replace in one transaction, a pinyin-ordered listing, deletion by custId, a name/pinyin
 * keyword search, and the same search limited to one custValue. Every query maps rows to Custom
 * objects through readCustom. readCustom reads six more columns than replaceAllCustoms writes, so
 * province, fax, url, postCode, industry and custValueStar come back NULL for rows inserted by the
 * replace. getInstance sets the static helper and must run before any method, including the static
 * setCustomFavorite.
 */
package com.zenmeza.cn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenmeza.cn.entity.Custom;

import java.util.ArrayList;
import java.util.List;

public class CustomDao {

    /**
     * Static so that the static setCustomFavorite can reach it. It stays null until the first
     * getInstance call.
     */
    private static DatabaseHelper dbHelper;
    private static CustomDao instance;

    private CustomDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    public static CustomDao getInstance(Context context) {
        if (instance == null) {
            instance = new CustomDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 保存所有客户数据
     */
    public int replaceAllCustoms(List<Custom> customs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete(DatabaseHelper.TABLE_CUSTOM, null, null);
            for (int i = 0; i < customs.size(); i++) {


                Custom custom = customs.get(i);
                ContentValues values = new ContentValues();
                values.put("compId", custom.getCompId());
                values.put("custAddr", custom.getCustAddr());
                values.put("custId", custom.getCustId());
                values.put("latitude", custom.getLatitude());
                values.put("longitude", custom.getLongitude());
                values.put("custMemo", custom.getCustMemo());
                values.put("custName", custom.getCustName());
                // The custScale column is fed from cus_rank, and readCustom reads it back into
                // cus_rank, so the two names refer to the same value.
                values.put("custScale", custom.getCus_rank());
                values.put("custState", custom.getCustState());
                values.put("custType", custom.getCustType());
                values.put("promoting", custom.getPromoting());
                values.put("userId", custom.getUserId());
                values.put("pinyin", custom.getPinyin());
                values.put("custPhone", custom.getCustPhone());
                values.put("custValue", custom.getCustValue());
                values.put("custValueDisplay", custom.getCustValueDisplay());
                values.put("favoriteFlag", custom.getFavoriteFlag());
                values.put("userName", custom.getUserName());
                db.insert(DatabaseHelper.TABLE_CUSTOM, null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e("insert all custom", "\u6210\u529f");
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
        return 0;
    }

    /**
     * 获得所有客户数据
     */
    public List<Custom> getAllCustoms() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Custom> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_CUSTOM + " order by pinyin asc ", null);
        while (cursor.moveToNext()) {
            Custom custom = readCustom(cursor);
            list.add(custom);
        }
        cursor.close();
        if (db != null) {
            db.close();
        }
        return list;
    }

    /**
     * 删除一个客户记录
     *
     * @param custId 客户id
     */
    public void deleteCustom(String custId) {
        // The DELETE is sent through rawQuery with custId bound as an argument. A cursor runs its
        // statement only when first accessed, so moveToFirst is the step that actually performs
        // the delete; dropping it would leave the row in place.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("DELETE  FROM " + DatabaseHelper.TABLE_CUSTOM
                + " WHERE custId = ?", new String[]{custId});
        cursor.moveToFirst();
        cursor.close();
        if (db != null) {
            db.close();
        }
    }

    /**
     * 根据名字或者名字全拼搜索客户
     */
    public List<Custom> searchCustoms(String keyword) {
        if (keyword.contains("'")) {
            keyword = keyword.replace("'", "");
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Custom> list = new ArrayList<>();
        String sql = "SELECT * FROM " + DatabaseHelper.TABLE_CUSTOM
                + " where custName like '%" + keyword
                + "%' or pinyin like '" + keyword + "%'";
        System.out.println("---sql--" + sql);
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Custom contact = readCustom(cursor);
            list.add(contact);
        }
        cursor.close();
        if (db != null) {
            db.close();
        }

        System.out.println("---listsize()===" + list.size());
        return list;
    }

    /**
     * 按custValue字段值搜索获取符合条件客户
     */
    public List<Custom> searchCustomsByValue(String keyword, String custValue) {
        // Null is allowed here: the quote check is skipped and the null keyword is handled by the
        // next branch.
        if (keyword != null && keyword.contains("'")) {
            keyword = keyword.replace("'", "");
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Custom> mlist = new ArrayList<Custom>();

        String sql = null;
        String[] args;
        // A null or empty keyword drops the text filter and returns every customer whose custValue
        // equals the argument, sorted by pinyin.
        if (keyword == null || "".equals(keyword)) {
            sql = "SELECT * FROM " + DatabaseHelper.TABLE_CUSTOM +
                    " where custValue = ? order by pinyin asc ";
            args = new String[]{custValue};
        } else {
            // AND binds tighter than OR, so this reads (custValue=? AND custName LIKE '%kw%') OR
            // (custValue=? AND pinyin LIKE 'kw%'). Both placeholders therefore need custValue,
            // which is why args repeats it. For custValue "A" and "li", a row qualifies only with
            // custValue A and either clause matching.
            sql = "SELECT * FROM " + DatabaseHelper.TABLE_CUSTOM
                    + " where custValue = ?" + " and custName like '%" + keyword
                    + "%' or custValue = ?"
                    + " and pinyin like '" + keyword + "%' order by pinyin asc ";
            args = new String[]{custValue, custValue};
        }

        System.out.println("---sql--" + sql);
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            Custom custom = readCustom(cursor);
            mlist.add(custom);
        }
        if (db != null) {
            db.close();
        }
        cursor.close();
        System.out.println("---listsize()===" + mlist.size());
        return mlist;
    }

    /**
     * Looks columns up by name in the current row. Every name used here exists in the customer
     * table created by DatabaseHelper, and each query selects all columns, so each lookup
     * resolves.
     */
    private Custom readCustom(Cursor cursor) {

        Custom custom = new Custom();
        String custId = cursor.getString(cursor.getColumnIndex("custId"));
        String custAddr = cursor.getString(cursor.getColumnIndex("custAddr"));
        String compId = cursor.getString(cursor.getColumnIndex("compId"));
        String custName = cursor.getString(cursor.getColumnIndex("custName"));

        String custState = cursor.getString(cursor.getColumnIndex("custState"));
        String custType = cursor.getString(cursor.getColumnIndex("custType"));

        String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
        String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
        String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));

        String userId = cursor.getString(cursor.getColumnIndex("userId"));

        String custScale = cursor.getString(cursor.getColumnIndex("custScale"));
        String promoting = cursor.getString(cursor.getColumnIndex("promoting"));

        String custPhone = cursor.getString(cursor.getColumnIndex("custPhone"));
        String custMemo = cursor.getString(cursor.getColumnIndex("custMemo"));

        String custValue = cursor.getString(cursor.getColumnIndex("custValue"));
        String custValueDisplay = cursor.getString(cursor.getColumnIndex("custValueDisplay"));

        String custValueStar = cursor.getString(cursor.getColumnIndex("custValueStar"));
        String userName = cursor.getString(cursor.getColumnIndex("userName"));


        custom.setCompId(compId);
        custom.setCustAddr(custAddr);
        custom.setCustId(custId);
        custom.setCustName(custName);

        custom.setCustState(custState);
        custom.setCustType(custType);

        custom.setLatitude(latitude);
        custom.setPinyin(pinyin);
        custom.setLongitude(longitude);
        custom.setUserId(userId);

        custom.setCus_rank(custScale);
        custom.setPromoting(promoting);

        custom.setCustPhone(custPhone);

        custom.setCustValue(custValue);
        custom.setCustValueDisplay(custValueDisplay);
        custom.setCustMemo(custMemo);

        custom.setCustValueStar(custValueStar);
        custom.setUserName(userName);

        // These columns are never written by replaceAllCustoms, so they are NULL unless something
        // else fills them.
        custom.setProvince(cursor.getString(cursor.getColumnIndex("province")));
        custom.setFax(cursor.getString(cursor.getColumnIndex("fax")));
        custom.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        custom.setPostCode(cursor.getString(cursor.getColumnIndex("postCode")));
        custom.setIndustry(cursor.getString(cursor.getColumnIndex("industry")));
        custom.setFavoriteFlag(cursor.getString(cursor.getColumnIndex("favoriteFlag")));
        return custom;
    }

    /**
     * 设置客户收藏标志
     *
     * @param favoriteFlag 收藏标志
     * @param custid       客户id
     */
    public static void setCustomFavorite(String favoriteFlag, String custid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] params = {favoriteFlag, custid};
        String sql = "update xszj_custom_information set favoriteFlag = ? where custId = ?";
        db.execSQL(sql, params);
        db.close();
        if (db != null) {
            db.close();
        }
    }


}
