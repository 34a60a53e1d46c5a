/*
 * Keeps rows of a wid string with img and imgs values in the wall_auto table of the wall database.
 * It lets callers insert a row, check whether a wid exists, delete by wid, clear the table, and
 * read every row into maps.
 */
package com.fenvatra.mimimanga.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;

/**
 * wall_auto 表的数据库帮助类
 */
public class AutoWallDBHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1; // 数据库版本
	private static final String DB_NAME = "wall"; // 创建的数据库的名称

	/**
	 * The imgs column has no declared type, so SQLite gives it no type affinity and stores values
	 * as given; _id is filled by AUTOINCREMENT.
	 */
	private static final String SQL_STRING = "create table wall_auto("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "wid TEXT,"
			+ "img TEXT," + "imgs)";
	private static final String TB_WALL = "wall_auto"; // 创建表的名称

	public AutoWallDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public AutoWallDBHelper(Context context) {
		this(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_STRING);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table and recreates it, so every stored row is lost whenever
		// DB_VERSION rises.
		db.execSQL("DROP TABLE IF EXISTS " + TB_WALL);
		db.execSQL(SQL_STRING);
	}

	/**
	 * 增加一条记录到表中，返回新行的ID
	 */
	public long addWall(String wid, String img, String imgs) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("wid", wid);
		values.put("img", img);
		values.put("imgs", imgs);
		// Returns the new row id, or -1 when SQLite rejects the row; nothing here stops several
		// rows sharing one wid.
		return db.insert(TB_WALL, null, values);
	}

	/**
	 * 判断指定wid的记录是否在表中
	 */
	public boolean isExsit(String wid) {
		SQLiteDatabase db = getReadableDatabase();
		// All columns are fetched only to count matches; any count above zero, including duplicate
		// rows for the same wid, means the wid exists.
		Cursor cursor = db.query(TB_WALL, null, "wid=?",
				new String[] { wid }, null, null, null);
		boolean iExsit = false;
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				iExsit = true;
			}
		}
		cursor.close();
		return iExsit;
	}

	/**
	 * 删除指定wid的记录
	 */
	public int delete(String wid) {
		SQLiteDatabase db = getWritableDatabase();
		// Returns the number of rows removed, which is more than one when the same wid was added
		// repeatedly.
		return db.delete(TB_WALL, "wid=?", new String[] { wid });
	}

	/**
	 * 清空这个表
	 */
	public int clear() {
		// A null where clause deletes every row, and the return value is how many were removed.
		return getWritableDatabase().delete(TB_WALL, null, null);
	}

	/**
	 * 查询所有记录并加入infos
	 */
	public void queryAll(List<HashMap<String, String>> infos) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TB_WALL, null, null, null, null, null, null);
		// moveToFirst fails on an empty table, so infos is left untouched when there are no rows.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("wid",
						cursor.getString(cursor.getColumnIndex("wid")));
				map.put("img",
						cursor.getString(cursor.getColumnIndex("img")));
				map.put("imgs",
						cursor.getString(cursor.getColumnIndex("imgs")));
				// The _id value is read as a string and stored under the key "id", next to wid,
				// img and imgs.
				map.put("id",
						cursor.getString(cursor.getColumnIndex("_id")));
				infos.add(map);
			} while (cursor.moveToNext());
		}
		db.close();
		cursor.close();
	}
}
