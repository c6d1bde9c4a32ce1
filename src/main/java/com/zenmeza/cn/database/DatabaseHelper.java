/*
 * Owns the app's single SQLite file, its schema, and the public table-name constants the DAOs
 * build their SQL from. One lazily created helper is shared by every DAO. SQLiteOpenHelper
 * compares version 13 with the version stored in the file, calling onCreate for a new file and
 * onUpgrade for an older one. onUpgrade runs its per-version steps and then calls onCreate again,
 * which only adds missing tables. Both database getters take an extra reference on the connection
 * before returning it.
 */
package com.zenmeza.cn.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.util.CrashReporter;
import com.zenmeza.cn.util.Logger;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set on the first getInstance call from the application context; later calls return it
     * unchanged.
     */
    public static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // Raising the 13 makes the next open call onUpgrade with the stored version as oldVersion.
        // The null cursor factory selects the default cursors.
        super(context, getDatabaseName(context), null, 13);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * 用户登录表
     */
    public static final String TABLE_USER_LOGIN = "xszj_user_login";

    /**
     * 用户好友数据表
     */
    public static final String TABLE_USER_FRIEND = "xszj_user_friend";

    /**
     * 客户信息表
     */
    public static final String TABLE_CUSTOM = "xszj_custom_information";

    /**
     * 部门信息表
     */
    public static final String TABLE_DEPART = "xszj_depart_information";

    /**
     * 公司员工信息表
     */
    public static final String TABLE_CONTACT = "xszj_contact_list_info";

    /**
     * 联系人数据表
     */
    public static final String TABLE_CONTACT_LINKMAN = "xszj_contact_linkman_info";

    /**
     * 动态数据表
     */
    public static final String TABLE_DYNAMIC = "xszj_dynamic_info";

    /**
     * 动态关联数据表
     */
    public static final String TABLE_RELATION_DYNAMIC = "xszj_relation_info";
    /**
     * 转发评论动态数据表
     */
    public static final String TABLE_REF_DYNAMIC = "xszj_ref_dynamic_info";
    /**
     * 菜单数据表
     */
    public static final String TABLE_menu = "xszj_menu_info";
    /**
     * Holds menuId, menuName and an open flag per row, with no primary key, so duplicate menuId
     * rows are possible.
     */
    public static final String TABLE_menu_control = "xszj_menu_control_info";
    /**
     * 欢迎页
     */
    public static final String TABLE_welcome_page = "xszj_welcome_page_info";
    /**
     * 统计设置表
     */
    public static final String TABLE_statistical_setting = "xszj_statistical_setting";

    /**
     * 协同办公
     */
    public static final String TABLE_office_setting_user = "xszj_office_setting_user";
    /**
     * Its rows hold a dynId, a JSON string, a type, a subType and a userId, with no primary key,
     * so the same dynId can be stored more than once.
     */
    public static final String TABLE_DYNAMIC_JSON_INFO = "xszj_dynamic_json_info";

    /**
     * Every DAO closes the database it was handed, while screens and background tasks share this one
     * connection; each hand-out takes its own reference, so one caller's close() cannot shut the
     * database under another thread that is still using it.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        db.acquireReference();
        return db;
    }

    /**
     * Adds the same extra reference as the writable getter. SQLiteOpenHelper normally returns the
     * same connection for reads and writes, so both getters share one object.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();
        db.acquireReference();
        return db;
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this again from onUpgrade creates only tables
     * that are absent. Columns added to a CREATE statement here never reach a table that already
     * exists in an upgraded file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //用户登陆表
        String sql = "create table if not exists " + DatabaseHelper.TABLE_USER_LOGIN + "( _id integer primary key autoincrement, "
                + "user_name varchar, phone varchar, "
                + "user_id varchar, email varchar, "
                + "userpwd varchar, post varchar, sex varchar, birthday varchar, min_photo varchar, max_photo varchar,"
                + " comp_code varchar,user_depart_id varchar,user_depart_name varchar,pinyin varchar,compId varchar,"
                + "user_isadmin varchar,user_tastetype varchar,professionLevel varchar,iscaiwu varchar,isAfficheAdmin varchar,compName varchar);";
        db.execSQL(sql);

        //用户好友表
        sql = "create table if not exists " + DatabaseHelper.TABLE_USER_FRIEND + "( _id integer primary key autoincrement, "
                + "user_name varchar, phone varchar, email varchar, userpwd varchar, user_id varchar, post varchar, sex varchar, birthday varchar, min_photo varchar, max_photo varchar, "
                + "comp_code varchar, pinyin varchar, user_depart_id varchar,user_depart_name varchar,userState varchar,parentId varchar);";
        db.execSQL(sql);

        //客户信息表
        sql = "create table if not exists " + TABLE_CUSTOM + "(_id integer primary key autoincrement, "
                + "compId varchar, custAddr varchar, custId varchar, latitude varchar, longitude varchar, custMemo varchar, custName varchar, custScale varchar, custState varchar, custType varchar, userId varchar, "
                + "pinyin varchar, custPhone varchar, promoting varchar, custValue varchar, "
                + "province varchar, fax varchar, url varchar, postCode varchar, industry varchar, favoriteFlag varchar, custValueStar varchar, userName varchar, custValueDisplay varchar);";
        db.execSQL(sql);

        //部门信息表
        sql = "create table if not exists " + TABLE_DEPART + "(" +
                "_id integer primary key autoincrement, depart_id varchar, depart_name varchar, num varchar, compId varchar, levelcode varchar, pinyin varchar);";
        db.execSQL(sql);

        //公司员工信息表
        sql = "create table if not exists " + DatabaseHelper.TABLE_CONTACT + "("
                + "_id integer primary key autoincrement, contactId varchar, "
                + "custId varchar, contactAddr varchar, compName varchar, depart varchar, contactMemo varchar, "
                + "realName varchar, post varchar, qq varchar, tele varchar, phone varchar, "
                + "userId varchar, email varchar, pinyin varchar, province varchar, postCode varchar, sex varchar, birthday varchar, "
                + "mircrBlog varchar, favoriteFlag varchar, myflag varchar);";
        db.execSQL(sql);

        // 联系人数据表
        sql = "create table if not exists " + DatabaseHelper.TABLE_CONTACT_LINKMAN + "(id integer primary key autoincrement, "
                + "linkman_name varchar, linkman_phone varchar, linkman_tele varchar, linkman_pinyin varchar );";
        // This table's key column is id rather than _id, which is the name ContactDao reads back.
        db.execSQL(sql);

        //动态数据表
        sql = "create table if not exists " + DatabaseHelper.TABLE_DYNAMIC + "(_id integer primary key autoincrement, dynId varchar, content varchar, createUserId varchar, "
                + "createUserName varchar, createUserFace varchar, createTime varchar, channel varchar, location varchar, longititude varchar, latitude varchar, voicePath varchar, voiceSize varchar, voiceDuration varchar, "
                + "type varchar, refId varchar, upNum varchar, replyNum varchar, range varchar, imgPath varchar, upState varchar, favState varchar, files varchar, imgThumb varchar );";
        db.execSQL(sql);

        //动态关联数据表
        sql = "create table if not exists " + TABLE_RELATION_DYNAMIC + "(_id integer primary key autoincrement, relationid varchar, "
                + "relationName varchar, relationType varchar, dynamicId varchar );";
        db.execSQL(sql);

        //转发评论动态数据表
        sql = "create table if not exists " + DatabaseHelper.TABLE_REF_DYNAMIC + "(_id integer primary key autoincrement, dynId varchar, content varchar, createUserId varchar, "
                + "createUserName varchar, createUserFace varchar, createTime varchar, channel varchar, location varchar, longititude varchar, latitude varchar, voicePath varchar, voiceSize varchar, voiceDuration varchar, "
                + "type varchar, refId varchar, upNum varchar, replyNum varchar, range varchar, imgPath varchar, upState varchar, favState varchar, files varchar, imgThumb varchar );";
        db.execSQL(sql);

        //菜单表
        sql = "create table if not exists " + TABLE_menu
                + "(menu_id integer primary key,user_id text not null,menu_name text not null,menu_type text not null,menu_updatetime long not null,menu_orderby int not null)";
        // menu_id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid.
        // Inserting a menu_id that is already present fails the uniqueness constraint.
        db.execSQL(sql);

        //菜单控制表
        sql = "create table if not exists " + TABLE_menu_control
                + "(menuId text not null,menuName text not null,open int not null)";
        db.execSQL(sql);

        //欢迎页
        sql = "create table if not exists " + TABLE_welcome_page
                + "(id integer primary key,name text ,url text not null,localUrl text ,duration int,date text)";
        // url is the only required column here; id, like menu_id, aliases the rowid.
        db.execSQL(sql);

        //统计设置表
        sql = "create table if not exists " + TABLE_statistical_setting
                + "( _id integer primary key autoincrement, user_id varchar, "
                + "statisticalId varchar, statisticalName varchar, isopen varchar, updateTime varchar "
                + ")";
        db.execSQL(sql);

        //协同办公
        sql = "create table if not exists " + TABLE_office_setting_user
                + "( _id integer primary key autoincrement, user_id varchar, "
                + "officeId varchar, officeName varchar, isopen varchar, updateTime varchar "
                + ")";
        db.execSQL(sql);

        // 添加动态查询表
        sql = "CREATE TABLE IF NOT EXISTS " + TABLE_DYNAMIC_JSON_INFO +
                "(dynId integer, dynJson varchar,type integer, subType varchar, userId integer)";
        db.execSQL(sql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.logError("DataBaseHelper", "--olderversion==" + oldVersion + "///newsVersion===" + newVersion);

        // Applies one step per version crossed. Going from 11 to 13 visits i=12, which falls to
        // default and does nothing, and then i=13. A new file never reaches this loop, because it
        // gets onCreate instead.
        for (int i = oldVersion + 1; i <= newVersion; i++) {

            switch (i) {
                case 13:
                    // 删除旧版本遗留的数据库文件
                    try {
                        // The path is fixed rather than taken from the context. Any file whose
                        // name contains one of the listed substrings is deleted. The current file
                        // "xszj.db" contains none of them, so it survives.
                        File dir = new File("/data/data/com.zenmeza.cn/databases/");
                        // listFiles returns null when the directory cannot be listed. The loop
                        // then throws, the catch below handles it, and no report is sent.
                        File[] deletedFiles = dir.listFiles();
                        StringBuilder b = new StringBuilder();
                        for (File file : deletedFiles) {
                            String filename = file.getName();
                            if (filename.contains("dynamic") || filename.contains("ksource_wx")
                                    || filename.contains("menu_control_info") ||
                                    filename.contains("office_setting_user") || filename.contains("statistical_setting")
                                    || filename.contains("welcome_page_info") || filename.contains("user") || filename.contains("zenmeza_menu")) {
                                // Records each matched file name with the boolean result of
                                // delete(), separating entries with "----".
                                b.append("\u5220\u9664" + filename + " = " + file.delete()).append("----");
                            }
                        }
                        CrashReporter.sendErrorReport(MainApplication.getInstance(), "\u5220\u9664\u539f\u5148\u7684\u6570\u636e\u5e93++" + b.toString());
                        Logger.logError("DataBaseHelper", "\u5220\u9664\u539f\u5148\u7684\u6570\u636e\u5e93");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                default:
                    break;
            }
        }
        // SQLiteOpenHelper calls onUpgrade only when the new version is higher, so this always
        // re-runs onCreate after the version steps, adding every table the older file lacked.
        if (newVersion > oldVersion) {
            onCreate(db);
        }
    }


    /**
     * The file name is fixed; the context argument has no effect on it.
     */
    private static String getDatabaseName(Context context) {
        return "xszj.db";
    }
}
