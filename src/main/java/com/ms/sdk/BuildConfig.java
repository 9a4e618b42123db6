package com.ms.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "com.ms.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "studio";
  public static final int VERSION_CODE = 1103;
  public static final String VERSION_NAME = "1.1.0.3";
  public static final boolean ADS_AUTO_LOAD = Boolean.parseBoolean("true");
  public static final boolean ADS_DEV_LOG = Boolean.parseBoolean("false");
  public static final boolean ADINFOUPLOAD = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.ms.sdk";
  public static final boolean ADS_RELEASE_LOG = Boolean.parseBoolean("true");
  public static final int ADS_LOG_TAG_VER = Integer.parseInt("0");
}
