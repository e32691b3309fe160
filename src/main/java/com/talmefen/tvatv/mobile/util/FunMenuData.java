/*
 * Holds one entry of the menu tree DataParser.parse builds, which fills name, url and both images.
 * sub holds child entries and is null when there are none.
 */
package com.talmefen.tvatv.mobile.util;

import java.util.List;

public class FunMenuData{
	public String name = "";
	public String url = "";
	public String bgimg = "";
	public String hoverimg = "";
	public List<FunMenuData> sub;
	public boolean selected = false;
	String target = "";
	String extra = null;
	
	@Override
	public String toString() {
		return "FunMenuData [name=" + name + ", url=" + url + ", bgimg="
				+ bgimg + ", hoverimg=" + hoverimg + ", sub=" + sub
				+ ", selected=" + selected + ", target=" + target
				+ ", extra=" + extra + "]";
	}	
}
