/*
 * Lazily created singleton that keeps one welcome-page record. Saving replaces the row with id 1
 * inside a transaction, and reading copies the table's rows into one WelcomePage.
 */
package com.zenmeza.cn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmeza.cn.entity.WelcomePage;

public class WelcomePageDao {
	private static WelcomePageDao instance = null;
	DatabaseHelper dbHelper;
	private WelcomePageDao(Context cxt){
		dbHelper = DatabaseHelper.getInstance(cxt);
	}
	
	public static WelcomePageDao getInstance(Context cxt){
		if(instance == null){
			instance = new WelcomePageDao(cxt.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Returns false for a null page or any exception. The transaction makes the delete and the
	 * insert commit together or not at all.
	 */
	public boolean saveWelcomePage(WelcomePage welcomePage){
		SQLiteDatabase db = null;
		boolean isSuccess = false;
		if(welcomePage != null){
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				// 删除
				db.delete("xszj_welcome_page_info", "id=1", new String[] {});
				ContentValues cv = new ContentValues();
				cv.put("name", welcomePage.name);
				cv.put("url", welcomePage.url);
				cv.put("localUrl", welcomePage.localUrl);
				cv.put("date", welcomePage.date);
				cv.put("duration", welcomePage.duration);
				db.insert("xszj_welcome_page_info", null, cv);
				
				db.setTransactionSuccessful();
				db.endTransaction();
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// On success endTransaction has already run, so the inTransaction check keeps it
				// from running twice; after an exception it ends the transaction uncommitted.
				if(db!=null&&db.inTransaction())db.endTransaction();
				if(db!=null)db.close();
			}
		}
		return isSuccess;
	}
	/**
	 * With no rows, the result keeps WelcomePage's default fields; with several rows, the last one
	 * read overwrites the earlier ones.
	 */
	public WelcomePage getWelcomePage(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM xszj_welcome_page_info", null);
		WelcomePage page = new WelcomePage();
		while(cursor.moveToNext()){
			page.id = cursor.getString(cursor.getColumnIndex("id"));
			page.name = cursor.getString(cursor.getColumnIndex("name"));
			page.url = cursor.getString(cursor.getColumnIndex("url"));
			page.localUrl = cursor.getString(cursor.getColumnIndex("localUrl"));
			page.date = cursor.getString(cursor.getColumnIndex("date"));
			page.duration = cursor.getInt(cursor.getColumnIndex("duration"));
		}
		if(cursor!=null && !cursor.isClosed()){
			cursor.close();
		}
		return page;
	}
}
