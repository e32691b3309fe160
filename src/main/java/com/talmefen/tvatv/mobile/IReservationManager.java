/*
 * Declares a keyed store of reminder items. Each ItemInfo carries the text to show, a URL, whether
 * that URL opens as a page or plays as video, and a deadline in epoch milliseconds.
 */
package com.talmefen.tvatv.mobile;

import java.util.Date;

public interface IReservationManager {
	static class ItemInfo {
		public static final int PAGE = 1;
		public static final int PLAY_URL = 2;
		
		public String title = "";
		public String content = "";
		public String url = "";
		public int type = PAGE;
		public long deadline = 0;
		public long delay = 0;
		
		@Override
		public String toString() {
			return "BookInfo [title=" + title + ", content=" + content
					+ ", url=" + url + ", type=" + type + ", deadline="
					+ new Date(deadline).toLocaleString() + ", delay=" + delay + "]";
		}
	}
	
	int addItem(String key, ItemInfo info);
	int removeItem(String key);
}
