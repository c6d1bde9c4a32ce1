/*
 * Lazily created singleton over the shared DatabaseHelper that reads and writes per-user rows of
 * xszj_statistical_setting. The three finders run the same kind of query, filtered by the isopen
 * text '1', '0' or not at all, ordered by updateTime ascending and mapped through readStatistical.
 * updateOpenState stamps updateTime with the current time, so a toggled setting moves to the end
 * of that order.
 */
package com.zenmeza.cn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmeza.cn.entity.StatisticalAnalysis;

import java.util.ArrayList;
import java.util.List;

public class StatisticalSettingDao {

	private static StatisticalSettingDao instance;

	/**
	 * Static and assigned in the constructor, which runs only when instance is first created.
	 */
	private static DatabaseHelper dbHelper;

	private StatisticalSettingDao(Context context){
		dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
	}
	
	/**
	 * Once the instance exists, the context passed on later calls is ignored.
	 */
	public static StatisticalSettingDao getInstance(Context context){
		if(instance==null){
			instance = new StatisticalSettingDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns an empty list when nothing matches. String.valueOf turns a null userId into the text
	 * null, so it matches only rows holding that text.
	 */
	public List<StatisticalAnalysis> findOpenByUser(String userId){
		List<StatisticalAnalysis> list = new ArrayList<StatisticalAnalysis>();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cs = db.rawQuery("select * from xszj_statistical_setting where isopen='1' and user_id=? ORDER BY updateTime asc", new String[]{String.valueOf(userId)});
			while (cs.moveToNext()) {
				StatisticalAnalysis statisticalAnalysis = readStatistical(cs);
				list.add(statisticalAnalysis);
			}
			cs.close();
			if(db!=null)db.close();
		return list;
	}
	
	public List<StatisticalAnalysis> findClosedByUser(String userId){
		List<StatisticalAnalysis> list = new ArrayList<StatisticalAnalysis>();
		
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cs = db.rawQuery("select * from xszj_statistical_setting where isopen='0' and user_id=? ORDER BY updateTime asc", new String[]{String.valueOf(userId)});
			while (cs.moveToNext()) {
				StatisticalAnalysis statisticalAnalysis = readStatistical(cs);
				list.add(statisticalAnalysis);
			}
			cs.close();
			if(db!=null)db.close();
		return list;
	}
	public List<StatisticalAnalysis> findAllByUser(String userId){
		List<StatisticalAnalysis> list = new ArrayList<StatisticalAnalysis>();
		
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cs = db.rawQuery("select * from xszj_statistical_setting where user_id=? ORDER BY updateTime asc", new String[]{String.valueOf(userId)});
			while (cs.moveToNext()) {
				StatisticalAnalysis statisticalAnalysis = readStatistical(cs);
				list.add(statisticalAnalysis);
			}
			cs.close();
			if(db!=null)db.close();
		return list;
	}
	/**
	 * Columns are looked up by name, so their order in the table does not matter.
	 */
	private StatisticalAnalysis readStatistical(Cursor cs) {
		StatisticalAnalysis statisticalAnalysis = new StatisticalAnalysis();
		statisticalAnalysis.userId = cs.getString(cs.getColumnIndex("user_id"));
		statisticalAnalysis.statisticalAnalysisName = cs.getString(cs.getColumnIndex("statisticalName"));
		statisticalAnalysis.isOpen = cs.getString(cs.getColumnIndex("isopen"));
		statisticalAnalysis.statisticalAnalysisId = cs.getString(cs.getColumnIndex("statisticalId"));
		statisticalAnalysis.time = cs.getString(cs.getColumnIndex("updateTime"));
		return statisticalAnalysis;
	}
	
	public boolean insertSetting(ContentValues values){
		boolean isSuccess = false;
		
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// SQLiteDatabase.insert returns the new row id, or -1 on error, so only a positive id
			// counts as success.
			long count = db.insert("xszj_statistical_setting", null,values);
			if (count > 0) {
				isSuccess = true;
			}
		return isSuccess;
	}
	
	public void updateOpenState(String userId,String isOpen,String statisticalId){
		
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("isopen", isOpen);
			// Stored as epoch milliseconds, the value the finders sort on.
			values.put("updateTime", System.currentTimeMillis());
			// Changes every row with this statisticalId for this user. With no match, nothing
			// changes and nothing is reported.
			db.update("xszj_statistical_setting", values, "statisticalId=? AND user_id=?", new String[]{statisticalId,userId});
			if(db!=null)db.close();
		
	}

}
