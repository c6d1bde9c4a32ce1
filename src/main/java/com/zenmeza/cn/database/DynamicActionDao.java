/*
 * Changes or removes single rows of the cached table xszj_dynamic_info, each picked by its dynId.
 * It can set the up count and up state, set the favourite state, or delete the whole row.
 */
package com.zenmeza.cn.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.zenmeza.cn.util.StringUtil;

public class DynamicActionDao {

    private static DynamicActionDao instance;
    private static DatabaseHelper dbHelper;

    private DynamicActionDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Created on the first call only; later calls ignore their context.
     */
    public static DynamicActionDao getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicActionDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 更新动态的点赞数和点赞状态
     *
     * @param updateNum
     * @param upState
     * @param dynId
     */
    public void updateUpState(String updateNum, String upState, String dynId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "update xszj_dynamic_info set upNum = ?, upState = ? where dynId = ?";

        // All three values are bound as text. A dynId with no row changes nothing and raises no
        // error.
        db.execSQL(sql, new String[]{updateNum, upState, dynId});
        if (db != null) {
            db.close();
        }
    }

    /**
     * 更新动态收藏状态
     *
     * @param favState
     * @param dynIdOrCollectId
     */
    public void updateFavState(int favState, String dynIdOrCollectId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "update xszj_dynamic_info set favState = ? where dynId = ?";

        // favState is bound as an Object, so it reaches SQLite as an integer rather than as text.
        db.execSQL(sql, new Object[]{favState, dynIdOrCollectId});
        if (db != null) {
            db.close();
        }
    }

    /**
     * 根据动态Id删除动态
     *
     * @param dynId
     * @return 成功返回2，约束异常返回-1，其他SQL异常返回1
     */
    public int deleteDynamic(String dynId) {
        int result = 1;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            // When StringUtil.isNotEmpty rejects the id, the delete is skipped, but the
            // transaction still commits and 2 is returned.
            if (StringUtil.isNotEmpty((Object) dynId)) {
                String sql = "delete from xszj_dynamic_info where dynId = ? ";
                db.execSQL(sql, new Object[]{dynId});
            }

            db.setTransactionSuccessful();
            return 2;
        } catch (SQLiteConstraintException e) {
            return -1;
        } catch (SQLException e) {
            return result;
        } finally {
            // Runs after the return value is chosen. It commits only if setTransactionSuccessful
            // was reached, and otherwise rolls back.
            db.endTransaction();
        }
    }

}
