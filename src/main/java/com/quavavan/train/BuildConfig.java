package com.quavavan.train;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
