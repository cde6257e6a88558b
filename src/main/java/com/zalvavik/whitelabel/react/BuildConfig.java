package com.zalvavik.whitelabel.react;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvavik.react.ninjaville";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ninjaville";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
}
