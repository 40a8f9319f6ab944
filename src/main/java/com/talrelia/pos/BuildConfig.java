package com.talrelia.pos;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talrelia.pos";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Vendor";
  public static final String HOST_NAME = "https://api.vendor.example/interface?method=";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.1.1";
}
