/*
 * Saves bitmaps as JPEG files in a folder on external storage and registers them with the media
 * store. The constructor makes sure the folder exists. saveToGallery(Bitmap) writes a file there
 * named from the current time and passes it to saveToGallery(File). That method inserts a media
 * store row for the file and returns the new content URI, or null when the file could not be
 * created or opened.
 */
package com.talmefen.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GalleryUtil
{
	Context context;
	private File dir;
	public GalleryUtil(Context context)
	{
		super();
		this.context = context;

		dir=new File(Environment.getExternalStorageDirectory(),"VcMobile");
		if (!dir.exists()||dir.isFile())
		{
			dir.mkdirs();
		}
	}
	
	public static boolean checkSdcardMounted()
	{
		String sdStatus=Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}
	
	public File getImageDir()
	{
		return dir;
	}
		
	public Uri saveToGallery(Bitmap bmp)
	{
		Uri uri=null;
		String fn="Vc"+System.currentTimeMillis()+".jpg";
		File f=new File(dir,fn);
		if (!f.exists())
		{
			try
			{
				f.createNewFile();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		if (f.exists())
		{
			try
			{
				// Quality is 50 on the 0–100 JPEG scale, and a file that cannot be opened leaves
				// uri null.
				bmp.compress(Bitmap.CompressFormat.JPEG, 50, new FileOutputStream(f));
				uri=saveToGallery(f);
			} catch (FileNotFoundException e)
			{

				e.printStackTrace();
			}
		}
		
		return uri;
	
	}

	@SuppressLint("NewApi")
	public Uri saveToGallery(File f)
	{


		Uri STORAGE_URI = null;

	      STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	    
	    ContentResolver cr= context.getContentResolver();
	    ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,"VseeMobile");
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME,f.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE,"image/jpeg");
        // The _data column points the new row at the file's absolute path.
        values.put("_data",f.getAbsolutePath());
       return cr.insert(STORAGE_URI, values);
	}
}
