/*
 * Creates and versions the talmefen.db SQLite file, which holds two name/value tables:
 * device_info, and entries, which adds an integer type. Each name is UNIQUE ON CONFLICT REPLACE,
 * so inserting an existing name replaces its row instead of failing. Creating the schema also
 * starts the com.prisavo.db.INITDEFAULT service. Any version upgrade drops both tables and
 * rebuilds them through onCreate, so stored rows are lost and the service is started again.
 */
package com.prisavo.db.server;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String NAME = "talmefen.db";// database名
	private static final int VERSION = 3;// database版本号
	private Context mContext = null;
	public static final String DEVICEINFO_TABLE_NAME = "device_info";
	public static final String DATAPARAMS_TABLE_NAME = "entries";

	public DBOpenHelper(Context context) {
		super(context, NAME, null, VERSION);
		mContext = context;
	}

	// 当database第一次创建时调用
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE [device_info] (" + "  [name] CHAR NOT NULL ON CONFLICT REPLACE CONSTRAINT [savekey] UNIQUE ON CONFLICT REPLACE,"
				+ "   [value] CHAR);");
		db.execSQL("CREATE TABLE [entries] ("  + "  [name] CHAR NOT NULL ON CONFLICT REPLACE CONSTRAINT [savekey] UNIQUE ON CONFLICT REPLACE," + "   [value] CHAR,"
				+ "  [type] INT"  + ");");
		notifyInitDefaultDBService();
		System.out.println("SQLiteDatabase is created");
	}

	// 当database版本升级时调用
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBOpenHelper.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + DEVICEINFO_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DATAPARAMS_TABLE_NAME);
		onCreate(db);
	}

	private void notifyInitDefaultDBService() {
		Intent i = new Intent("com.prisavo.db.INITDEFAULT");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The receiving service gets the caller's package name as the PACKAGE_NAME extra.
		i.putExtra("PACKAGE_NAME", mContext.getPackageName());
		// A service intent must name its package (Android 5.0 refuses an implicit one).
		i.setPackage(mContext.getPackageName());
        mContext.startService(i);
	}
}
