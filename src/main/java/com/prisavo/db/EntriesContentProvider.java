/*
 * Exposes the two name/value tables of DBOpenHelper to other components, mapping each request URI
 * to a table with a static UriMatcher. onCreate opens one writable database that every query,
 * insert, update and delete then uses, so the db field stays null until the framework has called
 * onCreate. Each operation picks its table by the match code and rejects any other URI with
 * IllegalArgumentException. Delete and insert also notify observers of the request URI.
 */
package com.prisavo.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.prisavo.db.server.DBOpenHelper;

public class EntriesContentProvider extends ContentProvider {
	private DBOpenHelper dbOpenHelper;
	private SQLiteDatabase db = null;
	private static final int DEVICE_INFOS = 2;
	private static final int DATA_PARAMS = 4;

	private static final String AUTHORITY = "com.talmefen.db.providers";
	private static final String DEVICEINFO_TABLE_NAME = DBOpenHelper.DEVICEINFO_TABLE_NAME;
	private static final String ENTIES_TABLE_NAME = DBOpenHelper.DATAPARAMS_TABLE_NAME;


	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, DEVICEINFO_TABLE_NAME, DEVICE_INFOS);
		MATCHER.addURI(AUTHORITY, "data_params", DATA_PARAMS);
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		switch (MATCHER.match(uri)) {
		case DEVICE_INFOS:
			count = db.delete(DEVICEINFO_TABLE_NAME, selection, selectionArgs);
			this.getContext().getContentResolver().notifyChange(uri, null);
			break;
		case DATA_PARAMS:
			count = db.delete(ENTIES_TABLE_NAME, selection, selectionArgs);
			this.getContext().getContentResolver().notifyChange(uri, null);
			break;
		default:
			throw new IllegalArgumentException("Unknow URI:" + uri);
		}

		return count;
	}

	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case DEVICE_INFOS:
			return "vnd.android.cursor.dir/device_infos";
		case DATA_PARAMS:
			return "vnd.android.cursor.item/data_params";
		default:
			throw new IllegalArgumentException("Unknow URI:" + uri);
		}
	}

	/**
	 * The "name" argument is the null column hack, so an empty ContentValues still builds a valid
	 * INSERT. db.insert returns -1 on failure, and that value then appears as the appended id, for
	 * example .../device_info/-1.
	 */
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = 0;
		switch (MATCHER.match(uri)) {
		case DEVICE_INFOS:
			rowId = db.insert(DEVICEINFO_TABLE_NAME, "name", values);
			this.getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, rowId);
		case DATA_PARAMS:
			rowId = db.insert(ENTIES_TABLE_NAME, "name", values);
			this.getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, rowId);
		default:
			throw new IllegalArgumentException("Unknow URI:" + uri);
		}
	}

	public boolean onCreate() {
		dbOpenHelper = new DBOpenHelper(this.getContext());
		db = dbOpenHelper.getWritableDatabase();
		return true;
	}
    /**
     * Runs the framework's own low-memory handling first, then asks SQLite to free the
     * non-essential memory it holds.
     */
    public void onLowMemory(){
    	Log.w("db","EntriesContentProvider onLowMemory,will release memory ");
    	super.onLowMemory();
    	SQLiteDatabase.releaseMemory();
    }
	public Cursor query(Uri uri, String[] proj, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		switch (MATCHER.match(uri)) {
		case DEVICE_INFOS:
			cursor = db.query(DEVICEINFO_TABLE_NAME, proj, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case DATA_PARAMS:
			cursor = db.query(ENTIES_TABLE_NAME, proj, selection, selectionArgs, null,
					null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknow URI:" + uri);
		}
		return cursor;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		switch (MATCHER.match(uri)) {
		case DEVICE_INFOS:
			count = db.update(DEVICEINFO_TABLE_NAME, values, selection, selectionArgs);
			break;
		case DATA_PARAMS:
			count = db.update(ENTIES_TABLE_NAME, values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknow URI:" + uri);
		}

		return count;
	}
}
