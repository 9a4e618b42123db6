package slots.galaxy.casino;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vegasparty.slots.casino.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleAvidly3First";
  public static final int VERSION_CODE = 116;
  public static final String VERSION_NAME = "1.16";
  // Fields from product flavor: googleAvidly3First
  public static final String FLAVOR_platform = "google";
  public static final String FLAVOR_channel = "avidly3";
  public static final String FLAVOR_number = "first";
  public static final boolean VARIANT_QUERY_SKU_DETAILS = false;
}
