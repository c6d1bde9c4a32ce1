/*
 * Records, per user, which offices are switched on in xszj_office_setting_user, through an isopen
 * column holding '1' or '0'. The three reads filter by open, by closed or by neither, sort
 * ascending by updateTime and turn rows into Office objects through readOffice. updateOfficeOpen
 * sets the flag and restamps updateTime, so a toggled office moves to the end of its new list. The
 * constructor assigns the static helper field on the first getInstance call.
 */
package com.zenmeza.cn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmeza.cn.entity.Office;

import java.util.ArrayList;
import java.util.List;

public class OfficeSettingDao {
	private static OfficeSettingDao instance;
	private static DatabaseHelper dbHelper;

	private OfficeSettingDao(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	public static OfficeSettingDao getInstance(Context context) {
		if (instance == null) {
			instance = new OfficeSettingDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 查询开启的所有
	 * 
	 * @return
	 */
	public List<Office> getOpenOffices(String user_id) {
		List<Office> items = new ArrayList<Office>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// isopen is compared as the text '1'; a row holding any other value appears in neither
		// this list nor the closed one.
		Cursor c = db.rawQuery("select * from xszj_office_setting_user where isopen='1' and user_id=? ORDER BY updateTime asc",
				new String[] { String.valueOf(user_id) });
		while (c.moveToNext()) {
			items.add(readOffice(c));
		}
		c.close();

		if (db != null) {
			db.close();
		}
		return items;
	}

	/**
	 * 查询未开启的
	 * 
	 * @return
	 */
	public List<Office> getClosedOffices(String user_id) {
		List<Office> items = new ArrayList<Office>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from xszj_office_setting_user where isopen='0' and user_id=? ORDER BY updateTime asc",
				new String[] { String.valueOf(user_id) });
		while (c.moveToNext()) {
			items.add(readOffice(c));
		}
		c.close();

		if (db != null) {
			db.close();
		}
		return items;
	}

	public List<Office> getOffices(String user_id) {
		List<Office> items = new ArrayList<Office>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// No isopen filter applies, so open and closed offices are interleaved by their update
		// time.
		Cursor c = db.rawQuery("select * from xszj_office_setting_user where user_id=? ORDER BY updateTime asc",
				new String[] { String.valueOf(user_id) });
		while (c.moveToNext()) {
			items.add(readOffice(c));
		}
		c.close();

		if (db != null) {
			db.close();
		}
		return items;
	}

	/**
	 * Every column, updateTime included, is read as a string; the millisecond count written by
	 * updateOfficeOpen comes back as its digits in text.
	 */
	private Office readOffice(Cursor c) {
		Office office = new Office();
		office.userId = c.getString(c
				.getColumnIndex("user_id"));
		office.officeName = c.getString(c
				.getColumnIndex("officeName"));
		office.isOpen = c.getString(c
				.getColumnIndex("isopen"));
		office.officeId = c.getString(c
				.getColumnIndex("officeId"));
		office.time = c.getString(c
				.getColumnIndex("updateTime"));
		return office;
	}

	public boolean insertOffice(ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Returns false when insert reports -1; the database is not closed here.
		return db.insert("xszj_office_setting_user", null, values) > 0;
	}

	public void updateOfficeOpen(String user_id, String isOpen, String officeId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isopen", isOpen);
		values.put("updateTime",
				System.currentTimeMillis());
		// An office is identified by officeId together with user_id; when no row matches, nothing
		// changes.
		db.update("xszj_office_setting_user", values,
				"officeId=? AND user_id=?",
				new String[] { officeId, user_id });
		if (db != null) {
			db.close();
		}
	}
}
