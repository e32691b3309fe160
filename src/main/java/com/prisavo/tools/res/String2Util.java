/*
 * Turns Android values-style XML (string, string-array and bool item entries) into a Bundle. The
 * input can be a file, every file in a directory, one asset, every asset in an asset folder, or a
 * stream. Every entry point funnels into putAll, which parses one stream into a shared Bundle and
 * always closes it. Several files therefore merge into one Bundle, and a later duplicate key
 * replaces an earlier one. Parse errors inside putAll are only printed, and keys already read are
 * kept.
 */
package com.prisavo.tools.res;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class String2Util {
	public static Bundle parseFile2Bundle(Context context,File f){

		try{
			// Null or unreadable input yields null rather than an empty Bundle.
			if(f==null||!f.canRead()){
				return null;
			}
			Bundle bundle = new Bundle();
			if(f.isFile()){
				//单个文件
				putAll(new FileInputStream(f), bundle);
			}else{
				// Each directory entry is opened as a file. One that cannot be opened throws, and
				// the whole call then returns null instead of a partial Bundle.
				File[] resValueFiles = f.listFiles();
				for(File resValueFile:resValueFiles){
					System.out.println("value file path: "+resValueFile);
					putAll(new FileInputStream(resValueFile), bundle);
				}
			}

			return bundle;
		}catch(IOException e){
			e.printStackTrace();
			return null;
		}
	}
	public static Bundle parseAssetsResFile2Bundle(Context context,String resFilePath){
		AssetManager assetManager = context.getApplicationContext().getAssets();
		
		try{
			Bundle bundle = new Bundle();
			putAll(assetManager.open(resFilePath),bundle);
			return bundle;
			
			
		}catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}


	public static Bundle parseAssetsResFiles2Bundle(Context context,String resFileFolder){
		Bundle bundle;
		try{
			AssetManager assetManager = context.getApplicationContext().getAssets();

			// Asset listings hold bare names, hence the folder prefix below; an empty listing
			// yields an empty Bundle.
			String defaultValueFile[] = assetManager.list(resFileFolder);

			bundle = new Bundle();

			if(defaultValueFile!=null&&defaultValueFile.length>0){
				for(String resValueFile:defaultValueFile){
					putAll(assetManager.open(resFileFolder+"/"+resValueFile), bundle);
				}
			}

		}catch(IOException e){
			e.printStackTrace();
			return null;
		}

		return bundle;
	}


	/**
	 * The caller's stream is closed by putAll.
	 */
	public static Bundle parseResStream2Bundle(InputStream ins){
		Bundle bundle = new Bundle();
		putAll(ins, bundle);
		return bundle;
	}

	private static void putAll(InputStream  resValueFxmlInputStream,Bundle b){
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(resValueFxmlInputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();

			ArrayList<String> string_array = null;
			String StringArrayName = null;
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = xmlPullParser.getName();
					if(name.equals("string")){
						// nextText reads the element text and moves to its END_TAG, so <string
						// name="a">Hi</string> stores a → Hi, and the loop's next() then steps
						// past that end tag.
						b.putString(xmlPullParser.getAttributeValue(null, "name"), xmlPullParser.nextText());
					}else if(name.equals("string-array")){
						StringArrayName = xmlPullParser.getAttributeValue(null, "name");
						string_array = new ArrayList<String>();
					}else if(name.equals("item")){
						String item_name = xmlPullParser.getAttributeValue(null, "name");
						String item_type = xmlPullParser.getAttributeValue(null, "type");
						if(item_name!=null){//属性放到某个Bundle中,item
							if(item_type!=null&&item_type.equals("bool")){
								// Boolean.parseBoolean gives true only for the text true, ignoring
								// case; named items of any other type are not stored.
								b.putBoolean(item_name, Boolean.parseBoolean(xmlPullParser.nextText()));
							}
						}else if(string_array!=null){//数组当中的item
							// An unnamed item outside any string-array (plurals, integer-array) is
							// skipped.
							string_array.add(xmlPullParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if(xmlPullParser.getName().equals("string-array")){
						// Closing a string-array stores the items collected since it opened, so
						// items x and y under name c become c → {x, y}; both holders are then
						// reset for the next array.
						String[] temp_string_array = new String[string_array.size()];
						string_array.toArray(temp_string_array);
						b.putStringArray(StringArrayName, temp_string_array);
						string_array = null;
						StringArrayName = null;
					}
					break;
				default:
				}
				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				resValueFxmlInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
	}


}
