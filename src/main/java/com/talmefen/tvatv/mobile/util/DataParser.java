/*
 * Turns server replies into app data: a JSON reply's return code, the text after an "=" sign, a
 * JSON array of key/value objects as a map, and three XML navigation formats read with Android's
 * pull parser. Those formats become NavData/FunMenuData trees, NavBarItem title bars and windows,
 * or MenuItem lists keyed by nav id. Each XML method keeps the elements it is building in local
 * variables, creates them on their start tag and attaches them to a parent only on the matching
 * end tag. Every method prints and swallows its errors and returns what it has built so far. None
 * closes the InputStream it is given, so the caller keeps ownership of it.
 */
package com.talmefen.tvatv.mobile.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Data Parser
 */
public class DataParser {	
	
	/**
	 * Returns the "returncode" member as an int, or 0 when the text is not a JSON object, the key
	 * is missing or the value is not a whole number. optString turns a numeric 5 into "5", so both
	 * {"returncode":5} and {"returncode":"5"} give 5.
	 */
	public static int parseReturnCode(String text){
		int r = 0;
		try {
			JSONObject jso = new JSONObject(text);
			if (jso.has("returncode")){
				String t = jso.optString("returncode", "0");
				r = safeInt(t);
			}
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		return r;
	}
	
	//save
	//<return>returncode=NewID</return>  -- success
	//<return>returncode=SaveError</return> -- fail
	//<return>returncode=NotLogin</return>	-- not logged in
	public static String getReturnCodes(String text){
		// Keeps everything after the first "=", so "returncode=NewID" gives "NewID". Text without
		// "=", or whose first "=" is its last character, comes back unchanged: "abc=" stays
		// "abc=".
		int p = text.indexOf("=");
		if (p == -1)
			return text;
		
		if(p+1 < text.length()){
			return text.substring(p+1);
		}else{
			return text;
		}
	}
	
	/**
	 * Returns 0 for null, empty, non-numeric or out-of-int-range text, so a real 0 and a failed
	 * parse look the same to the caller.
	 */
	public static int safeInt(String text){
		int n = 0;
		try{
			n = Integer.parseInt(text);
		}catch (NumberFormatException e){
			e.printStackTrace();
		}
		return n;
	}
	
	//[{"key":"abc","value":"123"},{"key":"abc","value":"xyz"}]
	public static HashMap<String, String> parseJsonKvPairs(String text){
		// Only objects that carry both "key" and "value" count, and those with an empty key are
		// skipped. A repeated key keeps its last value, so the sample above yields {abc=xyz}, and
		// text that is not a JSON array gives an empty map.
		HashMap<String, String> ret = new HashMap<String, String>();
		
		try {
			JSONArray ja = new JSONArray(text);
			int n = ja.length();
			for(int i = 0; i < n; i++){
				// An element that is not an object throws here, which ends the loop; the pairs
				// read before it are kept.
				JSONObject jso = ja.getJSONObject(i);
				if (jso.has("key") && jso.has("value")){
					String k = jso.optString("key", "");
					String v = jso.optString("value", "");
					
					if (!k.equals("")){
						ret.put(k, v);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	//<nav name="me" url="\/app\/index.html?p=my_favorite">
	//<menu name="person" url="\/app\/index.html?p=person" bgimg="person_0.png" hoverimg="person_1.png">
	//</menu>
	//<menu name="pm" url="\/app\/index.html?p=pm" bgimg="pmsg_0.png" hoverimg="pmsg_1.png">
	//<sub name="smsg" url="\/app\/index.html?p=smsg" bgimg="smsg_0.png" hoverimg="smsg_1.png" />
	//</menu>
	public static List<NavData> parse(InputStream is) {		
		// Returns an empty list for a null stream; after a parse error it still returns the navs
		// already closed.
		List<NavData> nav = new ArrayList<NavData>();
		
		if (is != null){
			XmlPullParser parser = Xml.newPullParser(); 
			try {
				parser.setInput(is, "utf-8"); 
				int eventType = parser.getEventType(); 

				// The element being built at each level: the nav, its menu list, the current menu,
				// that menu's sub list and the current sub.
				NavData nav_item = null;
				List<FunMenuData> menu = null;
				List<FunMenuData> sub = null;
				FunMenuData menu_item = null;
				FunMenuData sub_item = null;
				
				// The first pass sees START_DOCUMENT from getEventType, which matches neither
				// branch; every later pass sees the result of next().
				do {
					if(eventType == XmlPullParser.START_TAG){
						 String tag = parser.getName();
						 if ("nav".equals(tag)){
							 nav_item = new NavData();
							 try{
								 // getAttributeValue returns null for an absent attribute, which
								 // replaces the "" default.
								 nav_item.name = parser.getAttributeValue("", "name");
							 	 nav_item.url = parser.getAttributeValue("", "url");
							 }catch(Exception e){
								e.printStackTrace();
							 }
						 }else if ("menu".equals(tag) && nav_item != null){
							 // A menu counts only inside an open nav. Its list is made once per
							 // nav and attached at once, so it fills as each </menu> arrives.
							 if (menu == null){
								 menu = new ArrayList<FunMenuData>();
								 nav_item.menu = menu;
							 }
							 // menu_item is cleared at </menu>, so each menu gets a new item; two
							 // menu start tags with no end tag between them share one item, and
							 // the second's attributes overwrite the first's.
							 if (menu_item == null){
								 menu_item = new FunMenuData();
							 }
							 try{
								 menu_item.name = parser.getAttributeValue("", "name");
								 menu_item.url = parser.getAttributeValue("", "url");
								 menu_item.bgimg = parser.getAttributeValue("", "bgimg");
								 menu_item.hoverimg = parser.getAttributeValue("", "hoverimg");
							 }catch(Exception e){
								 e.printStackTrace();
							 }
						 }else if ("sub".equals(tag) && menu_item != null){
							 // Same pattern one level down: the sub list belongs to the current
							 // menu and is cleared at </menu>, so each menu gets its own list.
							 if (sub == null){
								 sub = new ArrayList<FunMenuData>();
								 menu_item.sub = sub;
							 }
							 if (sub_item == null){
								 sub_item = new FunMenuData();
							 }
							 try{
								 sub_item.name = parser.getAttributeValue("", "name");
								 sub_item.url = parser.getAttributeValue("", "url");
								 sub_item.bgimg = parser.getAttributeValue("", "bgimg");
								 sub_item.hoverimg = parser.getAttributeValue("", "hoverimg");
							 }catch(Exception e){
								 e.printStackTrace();
							 }
						 }
					}else if (eventType == XmlPullParser.END_TAG){
						 String tag = parser.getName();
						 // Closing a nav stores it and resets the per-nav state, so the next nav
						 // starts with fresh menu lists.
						 if ("nav".equals(tag) && nav_item != null){
							 nav.add(nav_item);
							 nav_item = null;
							 menu = null;
							 menu_item = null;
							 sub = null;
							 
						 }else if ("menu".equals(tag) && menu != null &&  menu_item != null){
							 menu.add(menu_item);
							 menu_item = null;
							 sub = null;
						 }else if ("sub".equals(tag) && sub != null && sub_item != null){
							 sub.add(sub_item);
							 sub_item = null;
						 }
					}
					 
					eventType = parser.next();
				 } while (eventType != XmlPullParser.END_DOCUMENT); 
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) { 
				e.printStackTrace();
			}
		}
		
		return nav;
	}
	
	//<navigator>
	//		<nav id="my_favorite" name="me" url="\/app\/index.html?p=my_favorite">
	//			<title_bar>
	//				<title>首页</title>
	//				<left_button isshow="1" bgimg_android="personal.png" hoverimg_android="personal_sel.png" action="show_window('right')" />
	//				<right_button isshow="1" bgimg_android="search.png" hoverimg_android="search_sel.png" action="show_window('search')" />
	//				<!--<title_icon bgimg_android="title_icon.png" />-->
	//			</title_bar>
	//			<left_window isshow="0" ></left_window>
	//			<right_window isshow="0" ></right_window>
	//		</nav>
	//</navigator>
	public static class NavBarItem{
		/**
		 * Filled from a nav element's id, name and url by parseNavBarXml; absent attributes leave
		 * null, not "". title_bar and both windows stay null when the nav has no such child.
		 */
		public String id = "";
		public String name = "";
		public String url = "";
		
		public TitleBarItem title_bar;		
		public WindowItem left_window;
		public WindowItem right_window;
		
		public List<MenuItem> menu;
		
		@Override
		public String toString() {
			return "NavBarItem [id=" + id + ", name=" + name + ", url=" + url
					+ ", title_bar=" + title_bar + ", left_window="
					+ left_window + ", right_window=" + right_window + ", menu="
					+ menu + "]";
		}			
	}
	
	/**
	 * Built from a title_bar element: the text of its title and the two buttons, each null unless
	 * that button element was read.
	 */
	public static class TitleBarItem{
		public String title = "";
		public BarButtonItem left_button;
		public BarButtonItem right_button;
	
		@Override
		public String toString() {
			return "TitleBarItem [title=" + title + ", left_button="
					+ left_button + ", right_button=" + right_button + "]";
		}
	}
	
	/**
	 * One title-bar button. isshow comes from safeBoolean, and the images come from the
	 * bgimg_android and hoverimg_android attributes.
	 */
	public static class BarButtonItem{
		public boolean isshow = false;
		public String bgimg = "";
		public String hoverimg = "";
		public String action = "";
		
		@Override
		public String toString() {
			return "BarButtonItem [isshow=" + isshow + ", bgimg=" + bgimg
					+ ", hoverimg=" + hoverimg + ", action=" + action + "]";
		}
	}
	
	/**
	 * A side window's visibility from its isshow attribute; absent or unrecognised values read as
	 * false.
	 */
	public static class WindowItem{
		public boolean isshow = false;
		
		@Override
		public String toString() {
			return "WindowItem [isshow=" + isshow + "]";
		}
	}
	
	/**
	 * Returns null, not an empty list, for a null stream or when no navigation_bar start tag is
	 * seen, because the list is created only there. Reading stops at the first </navigation_bar>,
	 * so later content is ignored.
	 */
	public static List<NavBarItem> parseNavBarXml(InputStream is) {		
		List<NavBarItem> ret = null;
		
		if (is != null){
			XmlPullParser parser = Xml.newPullParser(); 
			try {
				parser.setInput(is, "utf-8"); 
				
				// The nav being built, its title bar, and the buttons and windows waiting for
				// their end tags to be attached.
				NavBarItem nav = null;
				WindowItem win_left = null;
				WindowItem win_right = null;
				TitleBarItem t_bar = null;
				BarButtonItem bt_left = null;
				BarButtonItem bt_right = null;
				
				while (true) {
					// Pulling the event before any checks lets END_DOCUMENT end the loop without
					// being processed.
					int eventType = parser.next();
					
					if (eventType == XmlPullParser.END_DOCUMENT){
						break;
					}
					
					if (eventType == XmlPullParser.START_TAG){
						 String tag = parser.getName();
						 if ("navigation_bar".equals(tag)){
							 ret = new ArrayList<NavBarItem>();
						 }else if ("nav".equals(tag)){		
							 nav = new NavBarItem();
							 nav.id = parser.getAttributeValue("", "id");						 							
							 nav.name = parser.getAttributeValue("", "name");
						 	 nav.url = parser.getAttributeValue("", "url");
						 	 
						 }else if ("title_bar".equals(tag) && nav != null){ 
							 t_bar = new TitleBarItem();
							 
						 }else if ("title".equals(tag) && t_bar != null){ 
							 // nextText reads the title's text and leaves the parser on </title>,
							 // so the loop's next call moves past that end tag.
							 t_bar.title = parser.nextText();
							 
						 }else if ("left_button".equals(tag)){
							 bt_left = new BarButtonItem();
							 try{
								 // "true", any case, or "1" as in the sample shows the button.
								 bt_left.isshow = safeBoolean(parser.getAttributeValue("", "isshow"));
								 bt_left.bgimg = parser.getAttributeValue("", "bgimg_android");
								 bt_left.hoverimg = parser.getAttributeValue("", "hoverimg_android");
								 bt_left.action = parser.getAttributeValue("", "action");				 							
							 }catch(Exception e){
								e.printStackTrace();
							 }
						 }else if ("right_button".equals(tag)){
							 bt_right = new BarButtonItem();
							 try{
								 bt_right.isshow = safeBoolean(parser.getAttributeValue("", "isshow"));
								 bt_right.bgimg = parser.getAttributeValue("", "bgimg_android");
								 bt_right.hoverimg = parser.getAttributeValue("", "hoverimg_android");
								 bt_right.action = parser.getAttributeValue("", "action");				 							
							 }catch(Exception e){
								e.printStackTrace();
							 }
						 }else if ("left_window".equals(tag)){ 
							 win_left = new WindowItem();
							 // safeBoolean(null) is false, so a window without isshow is hidden.
							 win_left.isshow = safeBoolean(parser.getAttributeValue("", "isshow"));
							 
						 }else if ("right_window".equals(tag)){ 
							 win_right = new WindowItem();
							 win_right.isshow = safeBoolean(parser.getAttributeValue("", "isshow"));
						 }						
					}else if (eventType == XmlPullParser.END_TAG){
						 String tag = parser.getName();
						 
						 if ("navigation_bar".equals(tag)){
							 break;
							 
						 }else if ("left_button".equals(tag) && bt_left != null && t_bar != null){ 
							 t_bar.left_button = bt_left;
							 bt_left = null;
							 
						 }else if ("right_button".equals(tag) && bt_right != null && t_bar != null){ 
							 t_bar.right_button = bt_right;
							 bt_right = null;
							 
						 }else if ("title_bar".equals(tag) && nav != null && t_bar != null){ 
							 nav.title_bar = t_bar;
							 
						 }else if ("left_window".equals(tag) && win_left != null && nav != null){ 
							 nav.left_window = win_left;
							 win_left = null;
							 
						 }else if ("right_window".equals(tag) && win_right != null && nav != null){ 
							 nav.right_window = win_right;
							 win_right = null;
							 
						 }else if ("nav".equals(tag) && nav != null && ret != null){
							 ret.add(nav);
							 nav = null;
						 }
					}					 					
				}
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	//<navigation_bar>
	//	<nav id="my_favorite">
	//		<menu name="tv" url="\/app\/index.html">
	//			<sub id="my_favorite" name="my_favorite" url="\/app\/index.html?p=my_favorite" target="_self" />			
	//			<sub id="watchtvnow" name="watchtvnow" url="\/app\/index.html?p=watchtvnow" target="_self"/>			
	//		</menu>
	//		<menu name="vod" url="\/app\/index.html?p=vod">
	//			<sub id="sub_vod" name="all VOD" url="\/app\/index.html?p=vod&t=v&s=&lvl1=" target="_self"/>
	//		</menu>
	//		<menu name="live" url="\/app\/index.html?p=live">
	//			<sub id="sub_live" name="TV" url="\/app\/index.html?p=live&t=l&s=&lvl1=" target="_self"/>
	//		</menu>
	//		<menu name="cod" url="\/app\/index.html?p=cod">
	//			<sub id="cod" name="All cod" url="\/app\/index.html?p=cod&t=l&s=&lvl1=" target="_self"/>
	//		</menu>
	//		<menu id="image" name="picture" url="\/app\/index.html?p=image">
	//			<sub  id="sub_image" name="All picture" url="\/app\/index.html?p=image&t=p&s=&lvl1=" target="_self"/>
	//		 </menu>
	//		<menu name="more" url="\/app\/index.html?p=more">
	//			<sub id="my_favorite" name="favorite" url="\/app\/index.html?p=my_favorite&t=" target="_self"/>
	//			<sub id="search_result" name="search" url="\/app\/index.html?p=search_result&t=" target="_self"/>
	//			<sub id="class" name="class" url="\/app\/index.html?p=class&t=" target="_self"/>
	//			<sub id="service" name="useCenter" url="\/app\/index.html?p=service&t=" target="_self"/>
	//			<sub id="about" name="about" url="\/app\/index.html?p=about&t=" target="_self"/>
	//		</menu>
	//	</nav>
	//	<nav>
	//		.....
	//  </nav>
	//</navigation_bar>	
	public static boolean safeBoolean(String text){
		boolean r = false;
		
		try{
			r = Boolean.parseBoolean(text) || "1".equals(text);
		}catch(Exception e){
		}
		return r;
	}
	
	/**
	 * A menu or sub entry from parseMenuXml. sub holds a menu's child entries and stays null for a
	 * menu without any; id and target are read only for menus.
	 */
	public static class MenuItem{
		public String name = "";
		public String url = "";
		public String bgimg = "";
		public String hoverimg = "";
		public List<MenuItem> sub;
		public boolean selected = false;
		public String target = "";
		public String id = "";
		public String extra = null;
		
		@Override
		public String toString() {
			return "FunMenuData [name=" + name + ", url=" + url + ", bgimg="
					+ bgimg + ", hoverimg=" + hoverimg + ", sub=" + sub
					+ ", selected=" + selected + ", target=" + target
					+ ", extra=" + extra + "]";
		}		
	}
	
	/**
	 * Maps each nav's id to its list of menus, each menu holding its subs. With the sample above,
	 * "my_favorite" maps to six menus, and the last one, "more", carries five subs. A repeated id
	 * replaces the earlier list, and the result is an empty map, never null, when nothing is read.
	 */
	public static Map<String, List<MenuItem>> parseMenuXml(InputStream is) {		
		Map<String, List<MenuItem>> ret = new HashMap<String, List<MenuItem>>();
		
		if (is != null){
			XmlPullParser parser = Xml.newPullParser(); 
			try {
				parser.setInput(is, "utf-8"); 
				
				String id = null;
				List<MenuItem> menu = null;
				List<MenuItem> sub = null;
				MenuItem menu_item = null;
				MenuItem sub_item = null;
				
				while (true) {
					int eventType = parser.next();
					
					if (eventType == XmlPullParser.END_DOCUMENT){
						break;
					}
										 
					if (eventType == XmlPullParser.START_TAG){
						String tag = parser.getName();
						if ("navigation_bar".equals(tag)){
							 // A fresh map here discards any navs stored before the root start
							 // tag.
							 ret = new HashMap<String, List<MenuItem>>();
						}else if ("nav".equals(tag)){
							id = parser.getAttributeValue("", "id");
							// Menus reach the map only at </nav>, so a nav cut off by the end of
							// input or an error is missing from the result.
							menu = new ArrayList<MenuItem>();
								
						}else if ("menu".equals(tag) && menu != null){
							menu_item = new MenuItem();
							try{
								menu_item.name = parser.getAttributeValue("", "name");							
								menu_item.url = parser.getAttributeValue("", "url");
								menu_item.bgimg = parser.getAttributeValue("", "bgimg_android");
								menu_item.hoverimg = parser.getAttributeValue("", "hoverimg_android");
							}catch(Exception e){
								e.printStackTrace();
							}
								
							try{
								// A missing attribute sets null over the "" default.
								menu_item.id = parser.getAttributeValue("", "id");
								menu_item.target = parser.getAttributeValue("", "target");
							}catch(Exception e){
								e.printStackTrace();
							}
							
						}else if ("sub".equals(tag) && menu_item != null){
							// The sub list is made on the first sub and reset at </menu>, so a
							// menu with no subs keeps sub null.
							if (sub == null){
								sub = new ArrayList<MenuItem>();
								menu_item.sub = sub;
							}

							sub_item = new MenuItem();
							try{
								sub_item.name = parser.getAttributeValue("", "name");
								sub_item.url = parser.getAttributeValue("", "url");
								sub_item.bgimg = parser.getAttributeValue("", "bgimg_android");
								sub_item.hoverimg = parser.getAttributeValue("", "hoverimg_android");
							}catch(Exception e){
								e.printStackTrace();
							}
						}						
					}else if (eventType == XmlPullParser.END_TAG){
						String tag = parser.getName();											 
						if ("navigation_bar".equals(tag)){
							 break;
							 
						}else if ("nav".equals(tag) && id != null && menu != null){
							 ret.put(id, menu);
							 id = null;
							 menu = null;
							 menu_item = null;
							 sub = null;
							 sub_item= null;
							 
						}else if ("menu".equals(tag) && menu != null &&  menu_item != null){
							 menu.add(menu_item);
							 menu_item = null;
							 sub = null;
							 sub_item= null;
							 
						}else if ("sub".equals(tag) && sub != null && sub_item != null){
							 sub.add(sub_item);
							 sub_item= null;
						}						
					}					
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) { 
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	
}
