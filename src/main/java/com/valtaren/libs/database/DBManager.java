/*
 * Stores saved accounts in a local SQLite table whose user name is unique, with one shared
 * instance per application context. saveUser replaces any row with the same name, and every query
 * sorts by the autoincrement id descending, so the most recently saved account comes first;
 * getFirstUser and isTouristExsit pick from that order. Public methods other than getFirstUser are
 * synchronized on the instance.
 */
package com.valtaren.libs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valtaren.libs.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的账号，最近登录的在前
 */
public class DBManager {
	private static final String TABLE = "users";
	private static DBManager manager = null;
	private final Context context;
	private final SQLiteOpenHelper helper;

	private DBManager(Context context) {
		this.context = context;
		// Database version 1 with an empty onUpgrade: raising the version would leave the existing
		// table unchanged.
		helper = new SQLiteOpenHelper(context, "rk_users.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " userName TEXT UNIQUE, password TEXT, email TEXT, uid TEXT, token TEXT, type INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DBManager getManager(Context context) {
		Context app = context.getApplicationContext();
		// Keyed on the application context, so calls from different activities share one helper; a
		// different application context replaces the instance.
		if (manager == null || manager.context != app) {
			manager = new DBManager(app);
		}
		return manager;
	}

	/**
	 * 同名账号被替换并排到最前
	 */
	public synchronized void saveUser(User user) {
		ContentValues values = new ContentValues();
		values.put("userName", user.getUserName());
		values.put("password", user.getPassword());
		values.put("email", user.getEmail());
		values.put("uid", user.getUid());
		values.put("token", user.getToken());
		values.put("type", user.getType());
		// CONFLICT_REPLACE deletes the row whose userName clashes and inserts a fresh one with a
		// new id; saving an account stored at id 3 when the highest id is 5 gives it id 6, moving
		// it to the top.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized List<User> getAllUsers() {
		return query(null, null);
	}

	public User getFirstUser() {
		List<User> users = getAllUsers();
		return users.isEmpty() ? null : users.get(0);
	}

	/**
	 * 返回删除的行数
	 */
	public synchronized int deleteUser(User user) {
		// Matches on user name only; a result of 0 means no such account was stored.
		return helper.getWritableDatabase().delete(TABLE, "userName = ?",
				new String[] { user.getUserName() });
	}

	/**
	 * 本地保存的游客账号，没有则返回 null
	 */
	public synchronized User isTouristExsit() {
		// Type 1 marks a guest; with several guests, the most recently saved one is returned.
		List<User> users = query("type = ?", new String[] { "1" });
		return users.isEmpty() ? null : users.get(0);
	}

	private List<User> query(String selection, String[] args) {
		List<User> users = new ArrayList<User>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, selection, args,
				null, null, "id DESC");
		try {
			while (cursor.moveToNext()) {
				User user = new User();
				user.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				user.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				user.setToken(cursor.getString(cursor.getColumnIndex("token")));
				user.setType(cursor.getInt(cursor.getColumnIndex("type")));
				users.add(user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}
}
