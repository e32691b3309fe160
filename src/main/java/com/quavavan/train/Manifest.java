/*
 * Holds a custom Android permission name as a string constant.
 */
package com.quavavan.train;

public final class Manifest {
  public static final class permission {
    public static final String sxws = "getui.permission.GetuiService.com.sxkj.sxws";
  }
}
