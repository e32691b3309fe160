/*
 * Keeps JPEG screenshots in a Screencap folder inside the app's data directory and indexes them in
 * ls by integer id, counting up from 0. The constructor creates the folder and indexes the .jpg
 * files already there. addBitmap writes each new file under the next id, and getBitmap and
 * getBitmapPath look ids up. clear empties the folder, and moveToGallery hands the files to
 * GalleryUtil and then re-indexes whatever is left.
 */
package com.talmefen.tvatv.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talmefen.util.DEBUG;
import com.talmefen.util.GalleryUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class ScreencapUtil {

	File cache;

	/**
	 * Maps id to absolute path. The ids run from 0 without gaps, so size() also serves as the next
	 * id.
	 */
	HashMap<Integer ,String> ls = new HashMap<Integer, String>();
	
	Context context;

	public ScreencapUtil(Context context) {
		this.context = context;

		// In the app's own data folder, wherever the system keeps it for this user.
		String p = context.getApplicationInfo().dataDir + "/Screencap";
		cache = new File(p);
		
		if(!cache.exists()){
			cache.mkdirs();
		}
		
		initJpgs();
	}

	private void initJpgs() {
		ls.clear();
		
		// Ids follow listFiles order, not file names, so after a restart 3.jpg may get id 0.
		// Entries that are not files or not .jpg are skipped without using up an id.
		File[] fs = cache.listFiles();
		int id = 0;
		for (File one : fs) {

			if (!one.isFile()) {
				continue;
			}
			
			String fn = one.getName();
			if(!fn.endsWith(".jpg")){
				continue;
			}
			
			ls.put(id, one.getAbsolutePath());
			id++;
		}

	}
	
	/**
	 * A live view of the keys in ls: later adds, clears and moves show through it.
	 */
	public Set<Integer> getAllKays(){
		return ls.keySet();
	}
	
	public int addBitmap(Bitmap bm) {
		// The next id is the current count, so with 0.jpg and 1.jpg cached, the new file is 2.jpg
		// with id 2.
		int id = ls.size();
		
		String fn = String.format("%d.jpg", id);
		File f = new File(cache, fn);
		
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			// Saved as JPEG at quality 50. The path is recorded only if the stream opened, yet the
			// id is returned either way.
			bm.compress(Bitmap.CompressFormat.JPEG, 50, new FileOutputStream(f));
			ls.put(id, f.getAbsolutePath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		DEBUG.d(">>>>", "id="+id);
		return id;
	}

	public int getCount() {
		return ls.size();
	}

	public String getBitmapPath(int i) {

		if (!ls.containsKey(i)) {
			return null;
		}

		return ls.get(i);
	}
	
	public Bitmap getBitmap(int i){
		Bitmap bitmap = null;
		
		if(!ls.containsKey(i)){
			return null;
		}
		
		// decodeFile gives null if the file is gone or cannot be decoded, just as an unknown id
		// does.
		String f = ls.get(i);
		bitmap = BitmapFactory.decodeFile(f);
		
		return bitmap;
	}
	
	public void clear(){		
		ls.clear();
		
		// Deletes every entry in the folder, not only the .jpg files.
		String[] sub = cache.list();
		for(String one : sub){
			File f = new File(cache, one);
			f.delete();
		}
	}
	
	/**
	 * Copies each cached file into the gallery folder and deletes it once copied; a file whose copy
	 * failed stays cached.
	 */
	public void moveToGallery(){
		GalleryUtil ut = new GalleryUtil(this.context);
		// The index is cleared first and rebuilt by initJpgs at the end from the files left
		// behind, which renumbers them from 0.
		ls.clear();
		
		File dd = ut.getImageDir();
		// Every entry in the folder is moved, not only the .jpg files.
		String[] sub = cache.list();
		for (String one : sub) {
			File f = new File(cache, one);

			File df = new File(dd, one);

			if (!df.exists()) {
				try {
					df.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				FileUtils.copyFile(f, df);
				// If either the copy or saveToGallery throws IOException, the cached file is not
				// deleted.
				ut.saveToGallery(df);
				f.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		initJpgs();
	}

}
