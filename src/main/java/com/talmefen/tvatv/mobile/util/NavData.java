/*
 * One nav entry from DataParser.parse; menu stays null if the nav had no menu.
 */
package com.talmefen.tvatv.mobile.util;

import java.util.List;

public class NavData{
	public String name = "";
	public String url = "";
	public List<FunMenuData> menu;
	
	@Override
	public String toString() {
		return "NavData [name=" + name + ", url=" + url + ", menu=" + menu
				+ "]";
	}	
}
