package com.openup.common.core.constant;

public class Constants {
    /** The one charset the SDK encodes its parameters and reports with. */
    public static final String ENCODING = "UTF-8";
    public static final String KEY_VERSION_CODE = "__ver_code";
}
