/*
 * Wraps one static SQLiteOpenHelper behind static helpers that create, drop, insert into, update,
 * delete from and query tables whose columns are all text, plus helpers that check for or delete a
 * database file. initDBContext must run before OpenConnection, because the helper is built with
 * the stored context, and OpenConnection replaces any helper already open. Each table method opens
 * the writable database, runs one statement and closes it in finally, so no connection stays open
 * between calls. Conditions are built as column=? clauses joined with and, and their values are
 * bound as arguments.
 */
package com.ixleria.english.donutabc.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.util.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DBManager {
	/**
	 * Shared helper used by every table method; it is null until OpenConnection and again after
	 * close.
	 */
	private static DataBaseHelper dbHelper = null;
	private static Context DBcontext = null;
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "donut_ixleria.db";

	/**
	 * Closes any current helper before making a new one for the default database name.
	 */
	public static void OpenConnection() {
		if (dbHelper == null)
			dbHelper = new DataBaseHelper();
		else {
			dbHelper.close();
			dbHelper = new DataBaseHelper();
		}
	}

	/**
	 * Same as the default overload, but the helper opens the named database file.
	 */
	public static void OpenConnection(String sDBName) {
		if (dbHelper == null)
			dbHelper = new DataBaseHelper(sDBName);
		else {
			dbHelper.close();
			dbHelper = new DataBaseHelper(sDBName);
		}
	}

	public static void initDBContext(Context context) {
		DBcontext = context;
	}

	// 第一个字段为主键，所有字段均为 text 类型
	public static boolean createTable(String tName, String[] keys) {
		if ((tName == null) || (tName.equals("")) || keys == null || keys.length == 0) {
			return false;
		}
		SQLiteDatabase localSQLiteDatabase = null;
		String sqlString = "CREATE TABLE IF NOT EXISTS " + tName + "(";
		int nPriKey = 0;
		for (int i = 0; i < keys.length - 1; i++) {
			sqlString = sqlString + keys[i];
			if (i == nPriKey) {
				sqlString = sqlString + " text primary key, ";
			} else
				sqlString = sqlString + " text, ";
		}
		sqlString = sqlString + keys[(keys.length - 1)];
		// For keys {id, name} this builds CREATE TABLE IF NOT EXISTS t(id text primary key, name
		// text); for a single key {id} the loop is skipped and this branch yields t(id text
		// primary key);.
		if (nPriKey == keys.length - 1) {
			sqlString = sqlString + " text primary key);";
		} else
			sqlString = sqlString + " text);";
		try {
			localSQLiteDatabase = dbHelper.getWritableDatabase();
			Debug.print("/--> CREATE_TABLE");
			localSQLiteDatabase.execSQL(sqlString);
		} catch (Exception ex) {
			ex.printStackTrace();
			Debug.print("[createTable]" + ex.toString());
		} finally {
			if (localSQLiteDatabase != null)
				localSQLiteDatabase.close();
		}
		return true;
	}

	public static boolean delTable(String tName) {
		if ((tName == null) || (tName.equals(""))) {
			return false;
		}

		String sqlString = "DROP TABLE IF EXISTS " + tName;
		SQLiteDatabase localSQLiteDatabase = null;

		try {
			localSQLiteDatabase = dbHelper.getWritableDatabase();
			Debug.print("/--> DEL_TABLE");
			localSQLiteDatabase.execSQL(sqlString);
		} catch (Exception ex) {
			ex.printStackTrace();
			Debug.print("[delTable]" + ex.toString());
		} finally {
			if (localSQLiteDatabase != null)
				localSQLiteDatabase.close();
		}
		return true;
	}

	// 插入失败且 bUpdata 为 true 时，按第一个字段更新已有记录
	public static boolean insertTableData(String tName, String[] keys,
			String[] values, boolean bUpdata) {
		// Stays true unless the insert fails while bUpdata is false; with bUpdata true it takes
		// the update's result.
		boolean bExist = true;
		if ((tName == null) || (tName.equals("")) || keys == null || keys.length == 0
				|| values == null || values.length == 0) {
			return false;
		}
		SQLiteDatabase localSQLiteDatabase = null;
		try {
			localSQLiteDatabase = dbHelper.getWritableDatabase();
			ContentValues localContentValues = new ContentValues();

			// values[i] pairs with keys[i], so values needs at least keys.length entries.
			for (int i = 0; i < keys.length; i++) {
				localContentValues.put(keys[i], values[i]);
			}
			// insert returns -1 when the row is rejected, for example on a duplicate first-column
			// key; the update then rewrites the row whose first column equals values[0].
			if (localSQLiteDatabase.insert(tName, null, localContentValues) == -1L) {
				if (!bUpdata) {
					bExist = false;
				} else {
					bExist = UpdateTableData(tName, keys, values,
							new String[] { keys[0] }, new String[] { values[0] });
				}
			}

		} catch (Exception localException) {
			Debug.print("/--> insertTableData:" + localException.getMessage());
		} finally {
			if (localSQLiteDatabase != null)
				localSQLiteDatabase.close();
		}
		return bExist;
	}

	public static boolean delTableData(String tName, String[] keys, String[] values) {
		Debug.print("/--> delTableData ");
		if ((tName == null) || (tName.equals("")) || keys == null || keys.length == 0
				|| values == null || values.length == 0) {
			return false;
		}

		String sqlString = "";
		// For keys {id, name} the clause becomes id=? and name=?.
		for (int i = 0; i < keys.length - 1; i++) {
			sqlString = sqlString + keys[i] + "=? and ";
		}
		sqlString = sqlString + keys[(keys.length - 1)] + "=?";
		// Copies one bound argument per key, dropping extra values and padding a shorter array
		// with null.
		String[] whereArgs = Arrays.copyOf(values, keys.length);
		Debug.print("sqlString is : " + sqlString);

		SQLiteDatabase localSQLiteDatabase = null;
		try {
			localSQLiteDatabase = dbHelper.getWritableDatabase();
			localSQLiteDatabase.delete(tName, sqlString, whereArgs);
		} catch (Exception ex) {
		} finally {
			if (localSQLiteDatabase != null)
				localSQLiteDatabase.close();
		}
		return true;
	}

	public static boolean UpdateTableData(String tName, String[] keys,
			String[] values, String[] clKeys, String[] clValues) {
		Debug.print("/--> updateTableData ");
		if ((tName == null) || (tName.equals("")) || keys == null || keys.length == 0
				|| values == null || values.length == 0 || clKeys == null || clKeys.length == 0
				|| clValues == null || clValues.length == 0) {
			return false;
		}
		SQLiteDatabase localSQLiteDatabase = null;

		String sqlString = "";
		// The where clause comes from clKeys and clValues, while keys and values become the
		// columns set on the matched rows.
		for (int i = 0; i < clKeys.length - 1; i++) {
			sqlString = sqlString + clKeys[i] + "=? and ";
		}
		sqlString = sqlString + clKeys[(clKeys.length - 1)] + "=?";
		String[] whereArgs = Arrays.copyOf(clValues, clKeys.length);
		Debug.print("sqlString is : " + sqlString);

		try {
			localSQLiteDatabase = dbHelper.getWritableDatabase();
			ContentValues localContentValues = new ContentValues();

			for (int i = 0; i < keys.length; i++) {
				localContentValues.put(keys[i], values[i]);
			}
			localSQLiteDatabase.update(tName, localContentValues, sqlString,
					whereArgs);
		} catch (Exception localException) {
			Debug.print("[updateTableData]" + localException.toString());
		} finally {
			if (localSQLiteDatabase != null)
				localSQLiteDatabase.close();
		}
		return true;
	}

	public static List<String[]> loadTableData(String tName, String[] keys,
			String[] clKeys, String[] clValues) {
		if ((tName == null) || (tName.equals("")) || keys == null || keys.length == 0) {
			return null;
		}
		List<String[]> sDatas = new ArrayList<String[]>();
		SQLiteDatabase localSQLiteDatabase = null;
		String sqlString = "";
		String[] whereArgs = null;

		// Without both filter arrays the selection is null, so every row of the table is returned.
		if (clKeys != null && clKeys.length != 0 && clValues != null
				&& clValues.length != 0) {
			for (int i = 0; i < clKeys.length - 1; i++) {
				sqlString = sqlString + clKeys[i] + "=? and ";
			}

			sqlString = sqlString + clKeys[(clKeys.length - 1)] + "=?";
			whereArgs = Arrays.copyOf(clValues, clKeys.length);
		} else {
			sqlString = null;
		}

		try {
			localSQLiteDatabase = dbHelper.getWritableDatabase();
			Cursor cursor = localSQLiteDatabase.query(tName, keys, sqlString,
					whereArgs, null, null, null);
			cursor.moveToFirst();
			// The loop body runs only when the cursor has rows; each pass copies the current row
			// into an array in keys order and stops once moveToNext fails.
			for (int i = 0; cursor.getCount() > 0; i++) {
				String[] metaData = new String[keys.length];
				for (int j = 0; j < metaData.length; j++) {
					metaData[j] = cursor.getString(cursor.getColumnIndex(keys[j]));
				}
				sDatas.add(metaData);
				if (!cursor.moveToNext()) {
					break;
				}
			}
			cursor.close();
		} catch (Exception localException) {
			// A failure yields null, while a query with no matching rows yields an empty list.
			sDatas = null;
			Debug.print("[loadTableData]." + localException.toString());
		} finally {
			if (localSQLiteDatabase != null)
				localSQLiteDatabase.close();
		}
		return sDatas;
	}

	/**
	 * Also clears the stored context, so initDBContext must be called again before reopening.
	 */
	public static void close() {
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}

		DBcontext = null;
	}

	/**
	 * Looks in the app's databases directory, where SQLiteOpenHelper stores databases by default.
	 */
	public static boolean isExistDB(String sDBName) {
		File f = new File(App.ctx.getApplicationInfo().dataDir + "/databases/"
				+ sDBName);
		return f.exists();
	}

	public static boolean deleteDB(String sDBName) {
		File f = new File(App.ctx.getApplicationInfo().dataDir + "/databases/"
				+ sDBName);
		// Returns false only when the file is missing.
		if (f.exists()) {
			f.delete();
			return true;
		} else
			return false;
	}

	/**
	 * onCreate and onUpgrade do nothing, so tables exist only through createTable.
	 */
	private static class DataBaseHelper extends SQLiteOpenHelper {
		public DataBaseHelper() {
			super(DBcontext, DATABASE_NAME, null, 1);
		}

		public DataBaseHelper(String sDBName) {
			super(DBcontext, sDBName, null, 1);
		}

		public void onCreate(SQLiteDatabase db) {
		}

		public void onUpgrade(SQLiteDatabase db,
				int oldVersion, int newVersion) {
		}
	}

	public static void createSettingTable() {
		String[] settingkeyStrs = new String[] { "id", "sound_enabled",
				"autologin_enabled", "animate_enabled", "shake_enabled",
				"sound_volume", "music_volume" };
		// insert runs with bUpdata false, so on a later call the row with id 1 already exists,
		// fails to insert and keeps its stored settings.
		if (createTable("setting_table", settingkeyStrs)){
		    String[] datas = new String[] { "1", "true", "true", "true", "true", "50", "50" }; 
		    insertTableData("setting_table", settingkeyStrs, datas, false); 
		}
	}
}
