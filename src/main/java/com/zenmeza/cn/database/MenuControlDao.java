/*
 * Stores an open flag for each menu id in the xszj_menu_control_info table and answers whether a
 * given menu is open. saveMenuControls replaces the table contents inside one transaction, and
 * isMenuOpen reads the flag back, treating only 1 as open. The single instance is created lazily
 * from the application context, and its constructor fills the static helper field that both
 * methods use.
 */
package com.zenmeza.cn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmeza.cn.entity.MenuItemShow;

import java.util.List;

/**
 * <p>
 * Description: { #菜单控制类}
 * </p>
 */
public class MenuControlDao {

	private static MenuControlDao instance = null;
	private static DatabaseHelper dbHelper;

	public static MenuControlDao getInstance(Context context) {
		if (instance == null) {
			instance = new MenuControlDao(context.getApplicationContext());
		}
		return instance;
	}

	private MenuControlDao(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	public boolean saveMenuControls(List<MenuItemShow> datas) {
		SQLiteDatabase db = null;
		boolean result = false;
		// A null list returns false without opening the database; an empty list clears the table
		// and returns true.
		if (datas != null) {
			try {
				// 先清除数据库数据
				db = dbHelper.getWritableDatabase();
				// The delete and the inserts share this transaction, so if any step throws before
				// setTransactionSuccessful, the finally block ends it uncommitted and the old rows
				// stay.
				db.beginTransaction();
				String where = "";
				db.delete("xszj_menu_control_info", where,
						new String[] {});
				for (int i = 0; i < datas.size(); i++) {
					MenuItemShow di = datas.get(i);
					ContentValues val = new ContentValues();
					val.put("menuId", di.menuId);
					val.put("menuName", di.menuName);
					val.put("open", di.open);
					db.insert("xszj_menu_control_info", null, val);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				// result only means no exception was thrown; insert returns -1 on a failed row
				// instead of throwing.
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					// True only when an exception skipped the endTransaction call above.
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
			}
		}
		return result;
	}

	public boolean isMenuOpen(String menuId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int open = 0;
		try {
			String selectWhere = "SELECT * FROM xszj_menu_control_info where menuId =  ?";
			Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
					selectWhere, new String[] { String.valueOf(menuId) });

			// If several rows share the id, the last row's flag wins; with no row, open stays 0
			// and the answer is false.
			while (cursor.moveToNext()) {
				open = cursor.getInt(cursor.getColumnIndex("open"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			open = 0;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		// For example, a stored 2 returns false.
		return open == 1;// 等于1为打开
	}

	/**
	 * 通过菜单id判断是否打开
	 * 
	 * @param context
	 * @param menuId
	 * @return
	 */
	public static boolean isMenuOpen(Context context, String menuId) {

		return getInstance(context).isMenuOpen(menuId);
	}

}
