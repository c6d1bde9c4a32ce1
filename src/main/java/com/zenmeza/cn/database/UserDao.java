/*
 * Keeps the contact list in xszj_user_friend and answers queries on it. Rows are written either by
 * replacing the whole table in one transaction or by replacing only the rows of the given user
 * ids, and every read that returns full records builds them through toUser. Name search, the full
 * list and the online count see only rows whose userState is 1. Department lookups join against
 * xszj_depart_information, and the avatar list also reads the logged-in user from xszj_user_login.
 * Each method opens the database from the shared DatabaseHelper and closes it when it finishes.
 */
package com.zenmeza.cn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenmeza.cn.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户
 *
 */
public class UserDao {

    private static UserDao instance;
    private static DatabaseHelper dbHelper;

    private UserDao() {
    }

    /**
     * dbHelper is reassigned from the given context on every call, while the instance is created
     * only once. The other DAOs here set their helper only in the constructor.
     */
    public static UserDao getInstance(Context context) {
        dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
        if (instance == null) {
            instance = new UserDao();
        }
        return instance;
    }

    /**
     * 插入/更新用户
     *
     * @param userList
     * @return 成功返回1，失败返回0
     */
    public int saveAll(final List<User> userList) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = 0;
        try {
            db.beginTransaction();
            //清空数据
            db.delete("xszj_user_friend", null, null);

            // The delete and these inserts share one transaction, so an exception rolls back to
            // the previous rows. An empty list commits an empty table.
            for (int i = 0; i < userList.size(); i++) {
                User user = userList.get(i);
                ContentValues values = new ContentValues();
                values.put("user_id", user.getUserId());
                values.put("phone", user.getPhone());
                values.put("user_name", user.getUserName());
                values.put("email", user.getEmail());
                values.put("birthday", user.getBirthday());
                values.put("min_photo", user.getMinPhoto());
                values.put("max_photo", user.getMaxPhoto());
                values.put("post", user.getPost());
                values.put("sex", user.getSex());
                values.put("comp_code", user.getCompCode());
                values.put("pinyin", user.getPinyin());
                values.put("user_depart_id", user.getDepartId());
                values.put("user_depart_name", user.getDepartName());
                // Of the two write methods, only this one stores userState. The userState=1
                // filters in searchByName, getAll and countOnline read that column.
                values.put("userState", user.getUserState());
                db.insert("xszj_user_friend", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // True only when an exception skipped the endTransaction above; ending the
                // transaction without setTransactionSuccessful rolls the delete back.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }

        return result;
    }


    /**
     * 按照用户名或拼音查找
     *
     * @param content
     */
    public List<User> searchByName(String content) {
        // Stays null if anything in the try throws; for example, a null content fails at contains.
        // No match gives an empty list.
        List<User> userList = null;
        try {
            String like = content;
            // Single quotes are removed because the text is spliced into quoted SQL literals, so
            // a'b becomes ab. The characters % and _ still act as LIKE wildcards.
            if(like.contains("'")){
                like = like.replace("'","");
            }
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // user_name may contain the text anywhere, while pinyin must start with it. For
            // example, "zh" matches pinyin "zhang" but not "lizhi".
            Cursor cursor = db.rawQuery("SELECT * FROM xszj_user_friend where (user_name like '%" + like + "%' or pinyin like '"+like+"%') and userState=1", null);
            userList = new ArrayList<>();
            while (cursor.moveToNext()) {
                User user = toUser(cursor);
                userList.add(user);
            }
            cursor.close();
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userList;
    }

    /**
     * 按照用户Id查找
     *
     * @param userId
     */
    public synchronized User getByUserId(String userId) {
        String sql = "SELECT * FROM xszj_user_friend where user_id = ?";
        User user = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // String.valueOf turns a null userId into the text "null".
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            user = null;
            // If several rows share this user_id, the last one read wins; no match returns null.
            // Only IllegalStateException is caught, so other exceptions reach the caller.
            while (cursor.moveToNext()) {
                user = toUser(cursor);
            }
            cursor.close();
            if (db != null) {
                db.close();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 获取用户头像列表（最多前9个userId），登录用户的头像在首位
     *
     * @param userIds userId数组
     */
    public synchronized List<String> getMinPhotos(String[] userIds) {
        List<String> wxRecentChatList = new ArrayList<>();
        SQLiteDatabase db = null;
        User user = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Reads every row of xszj_user_login and keeps the last one as the logged-in user.
            Cursor cursor = db.query("xszj_user_login", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                user = UserLoginDao.readUser(cursor);//获取登录用户
            }
            cursor.close();

            for (int i = 0; i < userIds.length; i++) {
                // Only indexes 0 to 8 are looked up. For example, with 12 ids the loop breaks at
                // index 9.
                if (i < 9) {
                    // With no login row, user is still null, so the first dereference throws
                    // NullPointerException. The catch below then returns the list as built so far.
                    if (user.getUserId().equals(userIds[i])) {
                        // The logged-in user's photo is inserted at index 0, shifting any entries
                        // already added.
                        wxRecentChatList.add(0, user.getMinPhoto());
                    } else {
                        Cursor cursor2 = db.rawQuery("SELECT min_photo FROM xszj_user_friend where user_id = ?", new String[]{String.valueOf(userIds[i])});
                        // An id with no friend row adds nothing, so the result can hold fewer
                        // photos than ids.
                        while (cursor2.moveToNext()) {
                            String minPhoto = cursor2.getString(cursor2.getColumnIndex("min_photo"));
                            if (TextUtils.isEmpty(minPhoto)) {
                                minPhoto = "null"; //头像为空时以"null"占位
                                wxRecentChatList.add(minPhoto);
                            } else {
                                wxRecentChatList.add(minPhoto);
                            }
                        }
                        cursor2.close();
                    }
                } else {
                    break;
                }
            }
            // Prepends the logged-in user's photo when it was not among the first nine ids.
            // contains compares string values, so a friend with an equal min_photo string also
            // prevents this.
            if (!wxRecentChatList.contains(user.getMinPhoto())) {
                wxRecentChatList.add(0, user.getMinPhoto());//确保登录用户头像在首位
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return wxRecentChatList;
    }


    /**
     * 获取全部用户
     */
    public synchronized List<User> getAll() {
        // Stays null if opening the database throws; otherwise the result is an empty list when no
        // row has userState 1.
        List<User> userList = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            userList = new ArrayList<>();
            Cursor cursor = db.rawQuery("SELECT * FROM xszj_user_friend where userState=1 " +
                    "order by pinyin asc ", null);
            while (cursor.moveToNext()) {
                User user = toUser(cursor);
                userList.add(user);
            }
            cursor.close();
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userList;
    }


    /**
     * 获取userState为1的用户数
     */
    public int countOnline() {
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The alias count lets getColumnIndex find the column. count(*) returns exactly one
            // row, so the loop adds it once, and an empty table gives 0.
            String sql = "SELECT count(*) count FROM xszj_user_friend where userState=1";
            Cursor cursor = db.rawQuery(sql, null);

            count = 0;
            while (cursor.moveToNext()) {
                int c = cursor.getInt(cursor.getColumnIndex("count"));
                count += c;
            }

            cursor.close();
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 获取部门levelCode下用户的id
     *
     * @param departId
     * @param levelCode
     */
    public List<String> getUserIdsByDepart(String departId, String levelCode) {
        List<String> list = null;
        try {
            list = new ArrayList<String>();

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // levelcode is matched as a prefix: levelCode "01" becomes "01%", which matches "01"
            // and "0103". Unlike getAll, there is no userState filter here.
            String sql = "select u.user_id from xszj_user_friend u,xszj_depart_information d"
                    + " where u.user_depart_id = d.depart_id and d.levelcode like ?";
            Cursor cursor = db.rawQuery(sql, new String[]{levelCode + "%"});
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("user_id")));
            }
            cursor.close();
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Maps the cursor's current row to a User. Each column is looked up by name, so the cursor
     * must select every column listed here.
     */
    private User toUser(Cursor cursor) {
        User user = new User();
        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        String userId = cursor.getString(cursor.getColumnIndex("user_id"));
        String userName = cursor.getString(cursor.getColumnIndex("user_name"));
        String userpwd = cursor.getString(cursor.getColumnIndex("userpwd"));
        String email = cursor.getString(cursor.getColumnIndex("email"));
        String sex = cursor.getString(cursor.getColumnIndex("sex"));
        String post = cursor.getString(cursor.getColumnIndex("post"));
        String phone = cursor.getString(cursor.getColumnIndex("phone"));
        String minPhoto = cursor.getString(cursor.getColumnIndex("min_photo"));
        String maxPhoto = cursor.getString(cursor.getColumnIndex("max_photo"));
        String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
        String compCode = cursor.getString(cursor.getColumnIndex("comp_code"));
        String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
        String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
        String departId = cursor.getString(cursor.getColumnIndex("user_depart_id"));
        String departName = cursor.getString(cursor.getColumnIndex("user_depart_name"));
        String userState = cursor.getString(cursor
                .getColumnIndex("userState"));

        user.setDbId(_id);
        user.setUserId(userId);
        user.setUserName(userName);
        user.setUserPwd(userpwd);
        user.setEmail(email);
        user.setPhone(phone);
        user.setPost(post);
        user.setMinPhoto(minPhoto);
        user.setMaxPhoto(maxPhoto);
        user.setBirthday(birthday);
        user.setCompCode(compCode);
        user.setSex(sex);
        user.setPinyin(pinyin);
        user.setDepartId(departId);
        user.setDepartName(departName);
        user.setUserState(userState);

        // parentId is parsed only when it is neither null nor empty; otherwise the User keeps its
        // default. A non-numeric value throws NumberFormatException out to the caller.
        if (!(parentId == null || parentId.equals(""))) {
            user.setParentId(Integer.parseInt(parentId));
        }
        return user;
    }

    /**
     * userId是唯一的，也就是说如果之前数据库中已有某userId记录了，就用最近更新的数据覆盖
     *
     * @param userList
     * @return 成功返回1，失败返回0
     */
    public long upsertAll(final List<User> userList) {
        // Starts at 1 and becomes 0 only when an exception is caught; the return type is long, but
        // only these two values occur.
        long result = 1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Each user's old rows are deleted right before that user's insert, so other users'
            // rows stay. A user_id listed twice ends up with only its last entry.
            for (User user : userList) {
                //删除表中该userId原有的记录
                db.delete("xszj_user_friend", "user_id = ?", new String[]{String.valueOf(user.getUserId())});

                ContentValues values = new ContentValues();
                values.put("user_id", user.getUserId());
                values.put("phone", user.getPhone());
                values.put("user_name", user.getUserName());
                values.put("email", user.getEmail());
                values.put("birthday", user.getBirthday());
                values.put("min_photo", user.getMinPhoto());
                values.put("max_photo", user.getMaxPhoto());
                values.put("post", user.getPost());
                values.put("sex", user.getSex());
                values.put("comp_code", user.getCompCode());
                values.put("pinyin", user.getPinyin());
                values.put("user_depart_id", user.getDepartId());
                values.put("user_depart_name", user.getDepartName());
                db.insert("xszj_user_friend", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            e.printStackTrace();
            result = 0L;
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    // Reached only when an exception skipped the endTransaction above, so nothing
                    // in this batch is committed.
                    db.endTransaction();
                }
                db.close();
            }
        }

        return result;
    }

}
