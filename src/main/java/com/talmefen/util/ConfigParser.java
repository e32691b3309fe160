/*
 * Reads an XML file from the app's assets with a pull parser and maps each string element's name
 * attribute to its text. The context given to the constructor supplies the assets, and getConfig
 * returns null if opening or parsing fails.
 */
package com.talmefen.util;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigParser
{
	Context context;

	public Map<String,String> getConfig(String configFile)
	{
		try
		{
			InputStream is = context.getAssets().open(configFile);

			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(is,"UTF-8");

			String key="";
			String val="";
			Map<String,String> item=new HashMap<String, String>();
			while (true)
			{
				int type= xmlPullParser.next();
				if (type == XmlPullParser.END_DOCUMENT)
					break;
				switch (type)
				{
					case XmlPullParser.START_DOCUMENT:
						item = new HashMap<String, String>();
						break;
					case XmlPullParser.START_TAG:
						String name=xmlPullParser.getName();
						if (name.equals("string")) {
							key = xmlPullParser.getAttributeValue("", "name");
							// nextText reads the element's text and moves the parser to its end
							// tag.
							val = xmlPullParser.nextText();

							// An entry with no name attribute, or an empty one, is dropped, and a
							// repeated name keeps the last value.
							if (item != null && key != null && !key.equals(""))
								item.put(key, val);
						}
						break;
				}

			}

			return item;
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		// This is reached only when opening or parsing threw.
		return null;
	}

	public ConfigParser(Context context)
	{
		super();
		this.context = context;
	}
}
