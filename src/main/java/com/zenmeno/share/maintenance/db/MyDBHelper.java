/*
 * Opens a local SQLite database holding one users table keyed by userId; the framework calls
 * onCreate the first time the database is opened and onUpgrade when the stored version is lower
 * than DB_VERSION.
 */
package com.zenmeno.share.maintenance.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "XiuXiuBa.db";
    /**
     * Raising this number makes onUpgrade run on devices that already have the database.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "users";// 所用到的表名

    /// 定义建表语句
    private static final String CREATE_TABLE = "create table if not exists " +
            TABLE_NAME +
            " (userId varchar(15) primary key, " +
            "mobile varchar(15), " +
            "password varchar(15), " +
            "nickName varchar(15), " +
            "headerImg varchar(100))";

    public MyDBHelper(Context context) {// 构造方法，创建数据库
        super(context, DB_NAME, null, DB_VERSION);// 当调用getWritableDatabase()
        // 或 getReadableDatabase()方法时
        // 则创建一个数据库
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table, so every stored user row is lost before onCreate rebuilds it
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);// 删除数据库表
        onCreate(db);
    }
}
