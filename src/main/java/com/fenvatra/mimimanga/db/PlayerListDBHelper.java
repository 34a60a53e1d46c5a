/*
 * Keeps the play queue in one SQLite table, one row per track, looked up by its yid column. The
 * adapters call isExsit before queuing a track and deleteMp3FroList when removing one.
 * queryMp3List rebuilds Mp3Info objects from the stored rows, and clearMp3List empties the table.
 */
package com.fenvatra.mimimanga.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvatra.mimimanga.lrc.Mp3Info;

import java.util.List;

public class PlayerListDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "music";//数据库名称
	private static final String TB_LIST="list_play";//表名
	
	/**
	 * Raising this number makes existing installs run onUpgrade.
	 */
	private static final int DB_VERSION = 4;
	/**
	 * The column name duation is used as spelled by both addMp3ToList and queryMp3List, so all
	 * three must match. yid carries no unique constraint, so duplicates are kept out only by
	 * callers checking isExsit first.
	 */
	private static final String SQL_STRING = "create table "+TB_LIST+
	"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
	"yid TEXT," +
	"name TEXT," +
	"author TEXT," +
	"path TEXT," +
	"duation INTEGER," +
	"time TEXT," +
	"lrc TEXT)";//歌词
	
	public PlayerListDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	public PlayerListDBHelper(Context context) {
		this(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase arg0) {
		arg0.execSQL(SQL_STRING);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping and recreating discards every stored entry, whatever the old and new versions
		// are.
		db.execSQL("DROP TABLE IF EXISTS "+TB_LIST);
		db.execSQL(SQL_STRING);
	}
	
	public long addMp3ToList(String yid, String name,String path,String author, String time,int duation ,String lrc){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("yid", yid);
		values.put("name", name);
		values.put("path", path);
		values.put("time", time);
		values.put("duation", duation);
		values.put("author", author);
		values.put("lrc", lrc);
		
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return db.insert(TB_LIST, null, values);
	}
	
	public boolean isExsit(String yid){
		SQLiteDatabase db = getReadableDatabase();
		boolean iExsit = false;
		// The yid is bound as an argument rather than joined into the SQL; any count above zero
		// counts as present.
		Cursor cursor = db.query(TB_LIST, null, "yid=?", new String[]{yid}, null, null, null);
		if(cursor != null){
			int count = cursor.getCount();
			if(count > 0){
				iExsit = true;
			}
		}
		cursor.close();
		return iExsit;
	}
	
	public int deleteMp3FroList(String yid){
		SQLiteDatabase db = getWritableDatabase();
		// Every row with this yid is deleted, duplicates included, and the count of deleted rows
		// is returned.
		return db.delete(TB_LIST, "yid=?", new String[]{yid});
	}
	
	public int clearMp3List(){
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes all rows; the return value is how many were removed.
		return db.delete(TB_LIST, null, null);
	}
	
	public void queryMp3List(List<Mp3Info> infos){
		// Rows are appended to the caller's list without clearing it, in whatever order SQLite
		// returns them, since no ordering is requested.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TB_LIST, null, null, null, null, null, null);
		// An empty table makes moveToFirst false, so the list is left unchanged.
		if(cursor != null && cursor.moveToFirst()){
			do{
				Mp3Info info = new Mp3Info();
				// Each column is looked up by name, so the order of columns in the table does not
				// matter here.
				info.setDuation(cursor.getInt(cursor.getColumnIndex("duation")));
				info.setName(cursor.getString(cursor.getColumnIndex("name")));
				info.setPath(cursor.getString(cursor.getColumnIndex("path")));
				info.setTime(cursor.getString(cursor.getColumnIndex("time")));
				info.setYid(cursor.getString(cursor.getColumnIndex("yid")));
				info.setSinger(cursor.getString(cursor.getColumnIndex("author")));
				info.setLyrics1(cursor.getString(cursor.getColumnIndex("lrc")));
				infos.add(info);
			}while(cursor.moveToNext());
		}
		db.close();
		cursor.close();
	}
}
