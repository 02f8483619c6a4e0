/*
 * Wraps one SQLite table of user rows whose column names are kept in KEYS, which addUser fills and
 * getUserDetails reads in the same order. Each method opens the database, runs one statement and
 * closes it again, so callers create a handler wherever they need one. Reads take the newest row
 * by id, so a second addUser without resetTables hides the first row.
 */
package de.midevo.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Keeps the one logged-in user in SQLite. created_at holds the password, which the login screens
 * read back to log in again.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "midevo_user";
	private static final String TABLE_LOGIN = "login";

	/**
	 * The order must match addUser's parameters and the cursor columns in getUserDetails, which
	 * are read by position.
	 */
	private static final String[] KEYS = { "name", "uid", "created_at", "pic", "width", "regId", "online" };

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_LOGIN + " (id INTEGER PRIMARY KEY, name TEXT, uid TEXT, "
				+ "created_at TEXT, pic TEXT, width TEXT, regId TEXT, online TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the stored user instead of migrating it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
		onCreate(db);
	}

	public void addUser(String name, String uid, String created_at, String pic, String width,
			String regId, String online) {
		String[] values = { name, uid, created_at, pic, width, regId, online };
		ContentValues row = new ContentValues();
		for (int i = 0; i < KEYS.length; i++) {
			row.put(KEYS[i], values[i]);
		}
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_LOGIN, null, row);
		db.close();
	}

	/** The stored user under the column names, or an empty map when there is none. */
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_LOGIN, KEYS, null, null, null, null, "id DESC", "1");
		// With no row the map stays empty, so get returns null for every key.
		if (cursor.moveToFirst()) {
			for (int i = 0; i < KEYS.length; i++) {
				user.put(KEYS[i], cursor.getString(i));
			}
		}
		cursor.close();
		db.close();
		return user;
	}

	public int getRowCount() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_LOGIN, new String[] { "id" }, null, null, null, null, null);
		int rows = cursor.getCount();
		cursor.close();
		db.close();
		return rows;
	}

	public void setUserOffline() {
		ContentValues row = new ContentValues();
		row.put("online", "0");
		SQLiteDatabase db = getWritableDatabase();
		// With no where clause every row is set to offline, and the rows are kept.
		db.update(TABLE_LOGIN, row, null, null);
		db.close();
	}

	public void resetTables() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_LOGIN, null, null);
		db.close();
	}
}
