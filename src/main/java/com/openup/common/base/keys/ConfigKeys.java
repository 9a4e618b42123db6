package com.openup.common.base.keys;

/**
 * Names of the common parameters the online-config request is built from.
 */
public class ConfigKeys {
    public static final String KEY_PACKAGE = "__pkg";
    /** The device id; the config request waits for it. */
    public static final String KEY_REQUIRED = "__did";
    /** A ready "name=value" query part appended to the config URL. */
    public static final String KEY_URL_PARAM = "__url_param";
    public static final String URL_SEPARATOR = "&";
}
