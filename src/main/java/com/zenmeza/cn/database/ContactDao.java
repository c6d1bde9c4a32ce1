/*
 * Keeps two local contact tables in step with the app: the contact table, keyed by a contactId,
 * and the linkman table, which holds a name, phone, tele and pinyin per row. The contact table is
 * filled by replaceAllContacts and insertContact and read back through readContact. The linkman
 * table is filled by replaceAllLinkmen and mapped inline by its two readers. Each call takes a
 * fresh handle from the shared DatabaseHelper and normally closes it before returning. getInstance
 * must run before any other method, because the constructor it calls is what sets the static
 * helper.
 */
package com.zenmeza.cn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmeza.cn.entity.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactDao {
    /**
     * Static and assigned once, by the only constructor call; every method reads the database
     * through it.
     */
    private static DatabaseHelper dbHelper;
    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static ContactDao instance;

    private ContactDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Wraps the application context, so the long-lived singleton holds no reference to a screen.
     * Only the first caller's context matters; later contexts are ignored once the instance
     * exists.
     */
    public static ContactDao getInstance(Context context) {
        if (instance == null) {
            instance = new ContactDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 根据名字或者名字全拼搜索联系人
     */
    public List<Contact> searchContacts(String keyword) {
        // The keyword is pasted inside single-quoted SQL literals below, so a quote would end the
        // literal early and break the statement. Quotes are removed instead of escaped, so
        // "O'Neil" is searched as "ONeil".
        if (keyword.contains("'")) {
            keyword = keyword.replace("'", "");
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Contact> list = new ArrayList<Contact>();
        // realName matches the keyword anywhere ('%kw%'), while pinyin matches only as a prefix
        // ('kw%'). For "zh", pinyin "zhangsan" matches but "wangzhi" does not. An empty keyword
        // gives '%%', which matches every row with a non-null realName. No ORDER BY is given, so
        // the result order is not fixed.
        Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_CONTACT
                        + " where realName like '%" + keyword
                        + "%' or pinyin like '" + keyword + "%'"
                , null);
        // The cursor starts before the first row, so moveToNext visits each row once. An empty
        // result leaves the list empty rather than null.
        while (cursor.moveToNext()) {
            Contact contact = readContact(cursor);
            list.add(contact);
        }
        cursor.close();
        if (db != null) {
            db.close();
            System.out.println("---contact listsize()===" + list.size());
        }
        return list;
    }

    /**
     * 获得所有联系人数据
     */
    public List<Contact> getAllContacts() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Contact> list = new ArrayList<Contact>();
        // Orders by pinyin using SQLite's default binary comparison, so uppercase letters sort
        // before lowercase ones ("Zhao" before "li").
        Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_CONTACT + " order by pinyin asc "
                , null);
        while (cursor.moveToNext()) {
            Contact contact = readContact(cursor);
            list.add(contact);
        }
        cursor.close();
        if (db != null) {
            db.close();
        }
        return list;
    }

    /**
     * 保存所有联系人数据
     */
    public int replaceAllContacts(List<Contact> contacts) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Clears the table first, so afterwards it holds exactly the given list. An empty list
            // therefore leaves the table empty.
            db.execSQL("delete  FROM " + DatabaseHelper.TABLE_CONTACT);
            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);
                ContentValues values = new ContentValues();
                // Only these seventeen columns are written. province, postCode, mircrBlog and
                // myflag stay NULL in every row this method inserts.
                values.put("compName", contact.getCompName());
                values.put("contactAddr", contact.getContactAddr());
                values.put("contactId", contact.getContactId());
                values.put("contactMemo", contact.getContactMemo());
                values.put("custId", contact.getCustId());
                values.put("depart", contact.getDepart());
                values.put("email", contact.getEmail());
                values.put("qq", contact.getQq());
                values.put("realName", contact.getRealName());
                values.put("userId", contact.getUserId());
                values.put("post", contact.getPost());
                values.put("tele", contact.getTele());
                values.put("phone", contact.getPhone());
                values.put("pinyin", contact.getPinyin());
                values.put("sex", contact.getSex());
                values.put("birthday", contact.getBirthday());
                values.put("favoriteFlag", contact.getFavoriteFlag());
                // insert reports a rejected row by returning -1 instead of throwing, so such a row
                // does not abort the transaction.
                db.insert(DatabaseHelper.TABLE_CONTACT, null, values);
            }
            // Marking the transaction successful before ending it is what commits it. After this,
            // inTransaction is false, so the finally block skips a second endTransaction.
            db.setTransactionSuccessful();
            db.endTransaction();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // This is reached only when an exception skipped the commit. Ending without the
                // success mark rolls back both the delete and the inserts.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
        return 0;
    }

    /**
     * 插入一条联系人数据到数据库
     */
    public int insertContact(Contact contact) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("compName", contact.getCompName());
            values.put("contactAddr", contact.getContactAddr());
            values.put("contactId", contact.getContactId());
            values.put("contactMemo", contact.getContactMemo());
            values.put("custId", contact.getCustId());
            values.put("depart", contact.getDepart());
            values.put("email", contact.getEmail());
            values.put("qq", contact.getQq());
            values.put("realName", contact.getRealName());
            values.put("userId", contact.getUserId());
            values.put("post", contact.getPost());
            values.put("tele", contact.getTele());
            values.put("phone", contact.getPhone());
            values.put("pinyin", contact.getPinyin());
            values.put("sex", contact.getSex());
            values.put("birthday", contact.getBirthday());
            values.put("favoriteFlag", contact.getFavoriteFlag());
            db.insert(DatabaseHelper.TABLE_CONTACT, null, values);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return 0;
    }

    /**
     * 删除一条联系人记录
     *
     * @param contactId 联系人id
     */
    public void deleteContact(String contactId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // contactId is bound as an argument, so no quote handling is needed. When no row matches,
        // nothing is deleted and no error is raised.
        db.delete(DatabaseHelper.TABLE_CONTACT, "contactId=?", new String[]{contactId});
        if (db != null) {
            db.close();
        }
    }

    /**
     * Fills only six fields of the Contact; the rest keep the values a new Contact has. contactId
     * goes through Integer.parseInt, so a NULL or non-numeric value throws NumberFormatException
     * to the caller.
     */
    private Contact readContact(Cursor cursor) {

        Contact contact = new Contact();
        contact.setCompName(cursor.getString(cursor.getColumnIndex("compName")));
        contact.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
        contact.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        contact.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        contact.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
        contact.setContactId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("contactId"))));
        return contact;


    }

    /**
     * 根据名字或者名字全拼搜索联系人
     */
    public List<Contact> searchLinkmen(String keyword) {
        if (keyword.contains("'")) {
            keyword = keyword.replace("'", "");
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Contact> list = new ArrayList<Contact>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_CONTACT_LINKMAN
                        + " where linkman_name like '%" + keyword
                        + "%' or linkman_pinyin like '" + keyword + "%'"
                , null);
        // The do-while reads a row before moving, so the count check keeps an empty cursor from
        // being read. With no match, the method returns the empty list.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Contact custom = new Contact();
                // The linkman table's integer primary key is named id, not _id. It is read as a
                // string and stored in custId.
                custom.setCustId(cursor.getString(cursor.getColumnIndex("id")));
                custom.setRealName(cursor.getString(cursor.getColumnIndex("linkman_name")));
                custom.setPhone(cursor.getString(cursor.getColumnIndex("linkman_phone")));
                custom.setTele(cursor.getString(cursor.getColumnIndex("linkman_tele")));
                custom.setPinyin(cursor.getString(cursor.getColumnIndex("linkman_pinyin")));
                list.add(custom);
            } while (cursor.moveToNext());

            if (db != null) {
                db.close();
            }
            cursor.close();
            System.out.println("---listsize()===" + list.size());
        }

        return list;
    }

    /**
     * 获得所有联系人数据
     */
    public List<Contact> getAllLinkmen() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Contact> list = new ArrayList<Contact>();
        // No ORDER BY is requested, so callers get rows in whatever order SQLite returns them.
        Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_CONTACT_LINKMAN
                , null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Contact custom = new Contact();
                custom.setCustId(cursor.getString(cursor.getColumnIndex("id")));
                custom.setRealName(cursor.getString(cursor.getColumnIndex("linkman_name")));
                custom.setPhone(cursor.getString(cursor.getColumnIndex("linkman_phone")));
                custom.setTele(cursor.getString(cursor.getColumnIndex("linkman_tele")));
                custom.setPinyin(cursor.getString(cursor.getColumnIndex("linkman_pinyin")));
                list.add(custom);
            } while (cursor.moveToNext());

            if (db != null) {
                db.close();
            }
            cursor.close();
            System.out.println("---listsize()===" + list.size());
        }
        return list;
    }

    /**
     * 保存所有联系人数据
     */
    public int replaceAllLinkmen(List<Contact> contacts) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // A null where clause deletes every row in the table.
            db.delete(DatabaseHelper.TABLE_CONTACT_LINKMAN, null, null);
            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);
                ContentValues values = new ContentValues();
                values.put("linkman_name", contact.getRealName());
                values.put("linkman_phone", contact.getPhone());
                values.put("linkman_tele", contact.getTele());
                values.put("linkman_pinyin", contact.getPinyin());
                db.insert(DatabaseHelper.TABLE_CONTACT_LINKMAN, null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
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
     * 设置联系人收藏标志
     *
     * @param favoriteFlag 收藏标志
     * @param custid       联系人id
     */
    public void setContactFavorite(String favoriteFlag, String custid) {
        // The hard-coded table name is the same string as TABLE_CONTACT. The first ? receives
        // favoriteFlag and the second receives custid, matched against contactId.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] params = {favoriteFlag, custid};
        String sql = "update xszj_contact_list_info set favoriteFlag = ? where contactId = ?";
        db.execSQL(sql, params);
        db.close();
        if (db != null) {
            db.close();
        }
    }

}
