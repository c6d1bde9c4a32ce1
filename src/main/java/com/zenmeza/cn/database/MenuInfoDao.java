/*
 * Keeps each user's menus in xszj_menu_info, one row per menu id and user, with a type of "1" or
 * "2", a display order and an update time. updateMenuType moves a menu between the type groups and
 * stamps the current time. The type-1 reads sort ascending on that stamp, so the most recently
 * moved menu comes last. Every read maps the same six columns of each cursor row into a MenuItem2,
 * then closes the cursor and the database before returning. Rows enter through insertMenu with
 * caller-built ContentValues.
 */
package com.zenmeza.cn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmeza.cn.menu.MenuItem2;

import java.util.ArrayList;
import java.util.List;

public class MenuInfoDao {
	/**
	 * Unlike the other DAOs in this package, the helper is an instance field, set by the private
	 * constructor.
	 */
	private DatabaseHelper dbHelper;
	private static MenuInfoDao instance = null;

	public static MenuInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new MenuInfoDao(context.getApplicationContext());
		}
		return instance;
	}

	private MenuInfoDao(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	public boolean insertMenu(ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// insert yields the new row id, or -1 on failure, which gives false; the database is left
		// open here.
		return db.insert("xszj_menu_info", null, values) > 0;
	}

	public void updateMenuType(int menu_id, String menu_type, String user_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("menu_type", menu_type);
		// Stored as milliseconds; this is the key the type-1 queries sort on.
		values.put("menu_updatetime", System.currentTimeMillis());
		// Both menu_id and user_id must match, so one user's change leaves other users' rows with
		// the same menu id alone; no matching row changes nothing and raises no error.
		db.update("xszj_menu_info", values,
				"menu_id=? AND user_id=?",
				new String[] { String.valueOf(menu_id), user_id });
		if (db != null) {
			db.close();
		}
	}

	/**
	 * 查询所有类型为1的菜单
	 * 
	 * @return
	 */
	public List<MenuItem2> getMenusOfType1(String user_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<MenuItem2> items = new ArrayList<MenuItem2>();
		MenuItem2 item;
		
		// The default ascending sort means stamps 100, 300 and 200 come back as 100, 200, 300.
		Cursor c = db.rawQuery("select * from xszj_menu_info where menu_type='1' And user_id=? ORDER BY menu_updatetime",
				new String[] { String.valueOf(user_id) });

		if (c != null) {
			while (c.moveToNext()) {
				item = new MenuItem2();
				item.setUserId(c.getString(c
						.getColumnIndex("user_id")));
				item.setMenuId(c.getInt(c.getColumnIndex("menu_id")));
				item.setMenuName(c.getString(c
						.getColumnIndex("menu_name")));
				item.setMenuType(c.getString(c
						.getColumnIndex("menu_type")));
				// menu_orderby is copied onto each item, but none of the queries in this class
				// sort by it.
				item.setOrderBy(c.getInt(c
						.getColumnIndex("menu_orderby")));
				item.setUpdateTime(c.getLong(c
						.getColumnIndex("menu_updatetime")));
				items.add(item);
			}
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		if (db != null) {
			db.close();
		}
		return items;
	}

	public List<MenuItem2> getMenusOfType1Sorted(String user_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<MenuItem2> items = new ArrayList<MenuItem2>();
		MenuItem2 item;
		// Same rows and order as getMenusOfType1, but user_id is bound unconverted, so the binding
		// step rejects a null user_id instead of matching the text "null".
		Cursor c = db.query("xszj_menu_info", null,
				"menu_type=? and user_id=?", new String[] {
						"1" ,user_id}, null, null, "menu_updatetime");
		if (c != null) {
			while (c.moveToNext()) {
				item = new MenuItem2();
				item.setUserId(c.getString(c
						.getColumnIndex("user_id")));
				item.setMenuId(c
						.getInt(c.getColumnIndex("menu_id")));
				item.setMenuName(c.getString(c
						.getColumnIndex("menu_name")));
				item.setMenuType(c.getString(c
						.getColumnIndex("menu_type")));
				item.setOrderBy(c.getInt(c
						.getColumnIndex("menu_orderby")));
				item.setUpdateTime(c.getLong(c
						.getColumnIndex("menu_updatetime")));
				items.add(item);
			}
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		if (db != null) {
			db.close();
		}
		return items;
	}

	/**
	 * 查询所有类型为2的菜单
	 * 
	 * @return
	 */
	public List<MenuItem2> getMenusOfType2(String user_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<MenuItem2> items = new ArrayList<MenuItem2>();
		MenuItem2 item;
		Cursor c = db.query("xszj_menu_info", null,
				"menu_type=? and user_id=?", new String[] {
						"2",user_id}, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				item = new MenuItem2();
				item.setUserId(c.getString(c
						.getColumnIndex("user_id")));
				item.setMenuId(c
						.getInt(c.getColumnIndex("menu_id")));
				item.setMenuName(c.getString(c
						.getColumnIndex("menu_name")));
				item.setMenuType(c.getString(c
						.getColumnIndex("menu_type")));
				item.setOrderBy(c.getInt(c
						.getColumnIndex("menu_orderby")));
				item.setUpdateTime(c.getLong(c
						.getColumnIndex("menu_updatetime")));
				items.add(item);
			}
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		if (db != null) {
			db.close();
		}
		return items;
	}
	
	public List<MenuItem2> getMenusByUser(String user_id){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<MenuItem2> items = new ArrayList<MenuItem2>();
		MenuItem2 item;
		// Returns menus of every type for the user, in unspecified order.
		Cursor c = db.query("xszj_menu_info", null,
				"user_id=?", new String[] {
						user_id}, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				item = new MenuItem2();
				item.setUserId(c.getString(c
						.getColumnIndex("user_id")));
				item.setMenuId(c
						.getInt(c.getColumnIndex("menu_id")));
				item.setMenuName(c.getString(c
						.getColumnIndex("menu_name")));
				item.setMenuType(c.getString(c
						.getColumnIndex("menu_type")));
				item.setOrderBy(c.getInt(c
						.getColumnIndex("menu_orderby")));
				item.setUpdateTime(c.getLong(c
						.getColumnIndex("menu_updatetime")));
				items.add(item);
			}
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		if (db != null) {
			db.close();
		}
		return items;
	}
}
