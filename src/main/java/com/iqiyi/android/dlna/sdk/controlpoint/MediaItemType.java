/*
 * Lists video, music and image item kinds, each carrying its UPnP object class string, which
 * getTypeName returns.
 */
package com.iqiyi.android.dlna.sdk.controlpoint;

public enum MediaItemType {
	   VIDEO("object.item.videoItem"),
	   MUSIC("object.item.audioItem.musicTrack"),
	   IMAGE("object.item.imageItem.photo");

	   private String typeName;

	   MediaItemType(String name) {
	       this.typeName = name;
	   }

	   public String getTypeName() {
	      return typeName;
	   }
}
