/*
 * Caches text by URL in three layers: a Hashtable of entries in memory, one file per URL under the
 * root cache path, and a SQLite CacheData table that stores only url, read count and modification
 * time. One shared instance comes from getDataCacher. initCacheData reloads up to 200 entries,
 * getCacheData serves text from memory or from the file, and addCacheData writes the file and
 * updates the entry. saveCacheData then persists recent entries and purges expired ones.
 */
package com.prisavo.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisavo.tools.file.FileOperateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import org.apache.commons.io.IOUtils;

/**
 * 数据缓存管理器
 */
public class DataCacher {
	private static DataCacher mDataCacher = null;
	public Context mContext = null;
	private String cachePath = null;
	private DatabaseHelper databaseHelper = null;
	/**
	 * Keyed by URL, with initial capacity 20 and load factor 2, so the table first rehashes after
	 * about 40 entries.
	 */
	private final Hashtable<String, CacheData> cacheDatas = new Hashtable<String, DataCacher.CacheData>(
			20, 2);
	private static final String initTableCmd = "CREATE TABLE [CacheData] ("
			+ " [url] CHAR NOT NULL ON CONFLICT REPLACE,"
			+ "[count] INT,"
			+ "[modefytime] INT64,"
			+ "[data] BLOB_TEXT,"
			+ " CONSTRAINT [] PRIMARY KEY ([url] COLLATE NOCASE ASC) ON CONFLICT REPLACE"
			+ ");";
	/**
	 * Age limit for saveCacheData: 10 days, or 864,000,000 ms. An entry last modified before now
	 * minus this is deleted.
	 */
	private long mLastModefyInterval = 10 * 24 * 60 * 60 * 1000l;// 默认为十天的毫秒数
	private final int MEMORY_CACHE_LENGTH = 32 * 1024;// 在内存中缓存32k的数据，超过这个大小的数据只存在文件里面

	/**
	 * 缓存项：url、修改时间、读取次数、数据
	 */
	class CacheData {
		String url;
		long modefyTime;
		int count;
		String data;

		public CacheData(String url, long modefyTime, int count) {
			super();
			this.url = url;
			this.modefyTime = modefyTime;
			this.count = count;
		}

	}

	private DataCacher(Context context) {
		mContext = context;
		databaseHelper = new DatabaseHelper(mContext);
		cachePath = FileOperateUtil.getFileOperateUtil(context)
				.getRootCachePath();
		File fCache = new File(cachePath);
		if (!fCache.exists()) {
			fCache.mkdirs();
		}
	}

	public void setLastModefyInterval(Timestamp lastModefyInterval) {
		mLastModefyInterval = lastModefyInterval.getTime();
	}

	public static DataCacher getDataCacher(Context context) {
		// The first Context passed creates the only instance; later calls ignore their argument.
		if (mDataCacher == null) {
			mDataCacher = new DataCacher(context);
		}
		return mDataCacher;
	}

	public void initCacheData() {
		SQLiteDatabase read_db = databaseHelper.getReadableDatabase();
		Cursor cursor = read_db.rawQuery("select * from CacheData limit 200",
				null);
		CacheData data = null;
		// Columns are read by position in declaration order: 0 url, 1 count, 2 modefytime. The
		// data field stays null, so the first getCacheData for a URL reads its file.
		while (cursor.moveToNext()) {
			data = new CacheData(cursor.getString(0), cursor.getLong(2),
					cursor.getInt(1));
			cacheDatas.put(data.url, data);
		}
		cursor.close();
		read_db.close();
		write_db = databaseHelper.getWritableDatabase();
	}

	public void clearErrorCacheData() {
	}

	/**
	 * 获取url对应的缓存数据，先查内存，再查文件
	 * 
	 * @return String 缓存的数据，没有则为null
	 */

	public String getCacheData(String url) {
		// A URL missing from the map returns null even if its file exists. A hit increments count
		// but leaves modefyTime unchanged, so reads alone never make saveCacheData rewrite the
		// row.
		CacheData data = cacheDatas.get(url);
		if (data != null) {
			data.count++;
		} else {
			return null;
		}
		if (data.data != null) {

			return data.data;
		}
		// 需要去查询文件
		File fileData = new File(cachePath + "/" + URLEncoder.encode(url));
		if (!fileData.exists())
			return null;
		FileInputStream fins = null;
		String re = null;
		try {
			fins = new FileInputStream(fileData);
			re = IOUtils.toString(fins);
			// Only texts under 32,768 characters are kept in memory; a longer one is read from the
			// file on every call. If reading throws, re stays null and null is returned.
			if (re.length() < MEMORY_CACHE_LENGTH) {
				data.data = re;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if (fins != null) {
				try {
					fins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return re;
	}

	/**
	 * 添加缓存数据并写入文件，写入失败返回false
	 */

	public boolean addCacheData(String url, String data) {
		CacheData cacheData = cacheDatas.get(url);
		if (cacheData == null) {
			cacheData = new CacheData(url, System.currentTimeMillis(), 1);
			cacheDatas.put(url, cacheData);
		} else {
			cacheData.modefyTime = System.currentTimeMillis();
		}
		// Clearing data for a large text stops getCacheData from returning an older, smaller copy.
		// A text of exactly 32,768 characters already counts as large.
		if (data.length() < MEMORY_CACHE_LENGTH) {
			cacheData.data = data;
		} else {
			cacheData.data = null;// 内存中没有数据了，去查询文件
		}
		
		FileWriter fw;
		try {
			fw = new FileWriter(cachePath + "/" + URLEncoder.encode(url));
			fw.write(data);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private SQLiteDatabase write_db = null;

	/*
	 * 将未过期且在上次存储之后修改过的缓存数据存入数据库
	 */
	public void saveCacheData() {
		if (write_db == null || !write_db.isOpen())
			write_db = databaseHelper.getWritableDatabase();
		long lastModefyTime = System.currentTimeMillis()
				- mLastModefyInterval;
		ArrayList<CacheData> needUpdateList = new ArrayList<CacheData>(20);
		ArrayList<CacheData> needDeleteList = new ArrayList<CacheData>(20);
		Collection<DataCacher.CacheData> collection = cacheDatas.values();

		// Entries are only collected here and removed from the Hashtable after the loop, because
		// removing during iteration over its values view would fail. An expired entry is deleted;
		// otherwise the entry is saved only if it was modified after the previous save.
		for (CacheData cacheData : collection) {
			System.out.println(cacheData.count);
			if (cacheData.modefyTime < lastModefyTime) {
				needDeleteList.add(cacheData);
			} else if (cacheData.modefyTime > lastSaveTime){
				needUpdateList.add(cacheData);
			}
		}
		write_db.beginTransaction();
		// The url primary key replaces on conflict, so this insert also updates an existing row.
		// The data column is always written as null.
		for (CacheData cacheData : needUpdateList) {
			write_db.execSQL("insert into CacheData values( ?, ? , ?,?);",
					new Object[] { cacheData.url, cacheData.count,
							cacheData.modefyTime, null });
		}
		write_db.setTransactionSuccessful();// 事务标记为成功
		write_db.endTransaction();
		for (CacheData cacheData : needDeleteList) {
			write_db.beginTransaction();// 开始事务
			write_db.execSQL("delete  from CacheData where url = ?",
					new Object[] { cacheData.url });
			cacheDatas.remove(cacheData.url);
			File f = new File(cachePath + "/"
					+ URLEncoder.encode(cacheData.url));
			f.delete();
			write_db.setTransactionSuccessful();// 事务标记为成功
			write_db.endTransaction();// 结束事务
		}
		write_db.close();
		lastSaveTime = System.currentTimeMillis();
	}

	/**
	 * Starts at construction time, so entries loaded by initCacheData with older modification
	 * times are not written back until they change.
	 */
	private long lastSaveTime = System.currentTimeMillis();

	class DatabaseHelper extends SQLiteOpenHelper {
		private static final int version = 1;
		private static final String name = "TALMEFEN";

		public DatabaseHelper(Context context) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(initTableCmd);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS person");
			onCreate(db);
		}
	}

}
