/*
 * Keeps the logged-in user's profile as the row of xszj_user_login. saveUser wipes the table
 * before inserting, so after a save getUser reads back that one user, and readUser maps each
 * column onto a User. Each static update method rewrites one column for a given user_id, opening
 * and closing the database per call, and updateUser runs ten of them in turn. Those static methods
 * use the static dbHelper, which only the private constructor assigns, so getInstance must have
 * run at least once before any of them is called.
 */
package com.zenmeza.cn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenmeza.cn.entity.User;

/**
 * 用户登录表
 * @ClassName: UserLoginDao
 */
public class UserLoginDao {
	private static UserLoginDao instance;
	/**
	 * Static so the static update methods can reach it; null until the first getInstance call.
	 */
	private static DatabaseHelper dbHelper;

	private UserLoginDao(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	public static UserLoginDao getInstance(Context context) {
		if (instance == null) {
			instance = new UserLoginDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 保存用户信息
	 * 
	 * @param user
	 */
	public int saveUser(User user) {
		// Stays 0 if an exception is thrown before the insert; otherwise it holds the row id from
		// insert, or -1 when the insert fails.
		long count = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// A null where clause deletes every row, keeping at most one user. The delete and the
			// insert are separate statements, so if the insert then returns -1 the table is left
			// empty.
			db.delete("xszj_user_login", null, null);
			ContentValues cv = new ContentValues();
			cv.put("user_id", user.getUserId());
			cv.put("phone", user.getPhone());
			cv.put("user_name", user.getUserName());
			cv.put("email", user.getEmail());
			cv.put("userpwd", user.getUserPwd());
			cv.put("birthday", user.getBirthday());
			cv.put("min_photo", user.getMinPhoto());
			cv.put("max_photo", user.getMaxPhoto());
			cv.put("post", user.getPost());
			cv.put("sex", user.getSex());
			cv.put("comp_code", user.getCompCode());
			cv.put("compId", user.getCompId());
			cv.put("user_depart_id", user.getDepartId());
			cv.put("user_depart_name", user.getDepartName());
			cv.put("pinyin", user.getPinyin());
			cv.put("compName", user.getCompName());
			cv.put("user_isadmin", user.getIsAdmin());
			// The user_tastetype column carries the value of getDemoData; readUser puts it back
			// through setDemoData.
			cv.put("user_tastetype", user.getDemoData());
			cv.put("professionLevel", user.getProfessionLevel());
			cv.put("iscaiwu", user.getIsCaiWu());
			cv.put("isAfficheAdmin", user.getIsAfficheAdmin());
			count = db.insert("xszj_user_login", null, cv);

			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The long row id is narrowed to int for the caller.
		return (int) count;
	}

	public static void updatePhotos(String min, String max, String id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Bind arguments fill the placeholders in order; a user_id with no row updates nothing
			// and raises no error.
			db.execSQL("update xszj_user_login set min_photo = ?,max_photo = ? where user_id = ?", new String[] { min, max, id });
			if (db != null) {
				db.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updateUserName(String name, String id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("update xszj_user_login set user_name = ? where user_id = ?", new String[] {
					name, id });
			if (db != null) {
				db.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updateEmail(String email, String id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("update xszj_user_login set email = ? where user_id = ?", new String[] {
					email, id });
			if (db != null) {
				db.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updateSex(String sex, String id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("update xszj_user_login set sex = ? where user_id = ?", new String[] { sex, id });
			if (db != null) {
				db.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updateIsAdmin(String isAdmin, String id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("update xszj_user_login set user_isadmin = ? where user_id = ?", new String[] {
					isAdmin, id });
			if (db != null) {
				db.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改密码信息
	 * 
	 * @param pwd
	 * @param id
	 */
	public static void updatePassword(String pwd, String id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("update xszj_user_login set userpwd = ? where user_id = ?", new String[] { pwd, id });
			if (db != null) {
				db.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updatePhone(String phone, String id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("update xszj_user_login set phone = ? where user_id = ?", new String[] { phone, id });
			if (db != null) {
				db.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static void updateDepartName(String departName, String id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("update xszj_user_login set user_depart_name = ? where user_id = ?", new String[] { departName, id });
			if (db != null) {
				db.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static void updatePost(String post, String id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("update xszj_user_login set post = ? where user_id = ?", new String[] {post, id});
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateProfessionLevel(String professionLevel, String id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("update xszj_user_login set professionLevel = ? where user_id = ?", new String[] {professionLevel, id});
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateIsCaiWu(String iscaiwu, String id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("update xszj_user_login set iscaiwu = ? where user_id = ?", new String[] {iscaiwu, id});
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateIsAfficheAdmin(String isAfficheAdmin, String id) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("update xszj_user_login set isAfficheAdmin = ? where user_id = ?", new String[] { isAfficheAdmin, id });
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public User getUser() {
		User user = null;
		try {
			// A readable database is enough, since this method only queries.
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor c = db.query("xszj_user_login", null, null, null, null, null, null);

			// Keeps the last row read; an empty table or an exception leaves null.
			while (c.moveToNext()) {
				user = readUser(c);
			}
			c.close();

			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	public static User readUser(Cursor c) {
		User user = new User();
		// The _id value goes to dbId, separate from the user_id text.
		int id = c.getInt(c.getColumnIndex("_id"));
		String userId = c.getString(c.getColumnIndex("user_id"));
		String userName = c.getString(c.getColumnIndex("user_name"));
		String userPwd = c.getString(c.getColumnIndex("userpwd"));
		String email = c.getString(c.getColumnIndex("email"));
		String sex = c.getString(c.getColumnIndex("sex"));
		String post = c.getString(c.getColumnIndex("post"));
		String phone = c.getString(c.getColumnIndex("phone"));
		String minPhoto = c.getString(c.getColumnIndex("min_photo"));
		String maxPhoto = c.getString(c.getColumnIndex("max_photo"));
		String birthday = c.getString(c.getColumnIndex("birthday"));
		String compCode = c.getString(c.getColumnIndex("comp_code"));
		String compId = c.getString(c.getColumnIndex("compId"));
		String pinyin = c.getString(c.getColumnIndex("pinyin"));
		String departId = c.getString(c.getColumnIndex("user_depart_id"));
		String departName = c.getString(c.getColumnIndex("user_depart_name"));
		String compName = c.getString(c.getColumnIndex("compName"));
		String isAdmin = c.getString(c.getColumnIndex("user_isadmin"));
		String demodata = c.getString(c.getColumnIndex("user_tastetype"));
		// professionLevel and iscaiwu are read as ints although their update methods bind strings;
		// SQLite converts numeric text, so "3" reads as 3 and non-numeric text as 0.
		int professionLevel = c.getInt(c.getColumnIndex("professionLevel"));
		int iscaiwu = c.getInt(c.getColumnIndex("iscaiwu"));
		String isAfficheAdmin = c.getString(c.getColumnIndex("isAfficheAdmin"));

		user.setDbId(id);
		user.setUserId(userId);
		user.setUserName(userName);
		user.setUserPwd(userPwd);
		user.setEmail(email);
		user.setPhone(phone);
		user.setPost(post);
		user.setMinPhoto(minPhoto);
		user.setMaxPhoto(maxPhoto);
		user.setBirthday(birthday);
		user.setCompCode(compCode);
		user.setSex(sex);
		user.setCompId(compId);
		user.setDepartId(departId);
		user.setDepartName(departName);
		user.setPinyin(pinyin);
		user.setCompName(compName);
		user.setIsAdmin(isAdmin);
		user.setDemoData(demodata);
		user.setProfessionLevel(professionLevel);
		user.setIsCaiWu(iscaiwu);
		user.setIsAfficheAdmin(isAfficheAdmin);
		return user;
	}
	
	/**
	 * Each step opens, writes and closes the database on its own with no shared transaction, so a
	 * step whose exception is caught and logged does not stop the later ones. Birthday, company
	 * fields, password and the admin flag are left as they are.
	 */
	public static void updateUser(String userName, String sex, String phone, String departName, String post,
			String email, String imgUrl, String userId, String professionLevel, String iscaiwu,
			String isAfficheAdmin){
		updateUserName(userName, userId);
		updateSex(sex, userId);
		updatePhone(phone, userId);
		updateEmail(email, userId);
		// The one imgUrl is written to both min_photo and max_photo.
		updatePhotos(imgUrl, imgUrl, userId);
		updateDepartName(departName, userId);
		updatePost(post, userId);
		updateProfessionLevel(professionLevel, userId);
		updateIsCaiWu(iscaiwu, userId);
		updateIsAfficheAdmin(isAfficheAdmin, userId);
	}
}
