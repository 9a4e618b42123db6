/*
 * Holds the SDK's fixed strings as public static String constants, grouped by prefix. freshValues
 * walks the class's own static String fields through reflection and reports whether each one holds
 * a non-empty value. Java inlines these constants where other classes use them, while freshValues
 * reads the fields themselves at run time.
 */
package com.ms.sdk.string;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The SDK's string table: config keys, report keys and event names, each the text its name gives.
 */
public class AdsStrTable {
    /**
     * Starts a query string and ends with '=', so whatever is appended becomes the pkg value.
     */
    public static final String ADS_URL_SPLIT_AND_PKG_EQ = "?pkg=";
    public static final String KEY_CONFIG_LOAD_MILLS = "key_config_load_mills";
    public static final String ONLINE_CONFIG = "online_config";
    public static final String DEFAULT_INTERSTITIAL = "default_interstitial";
    public static final String DEFAULT_VIDEO = "default_video";
    public static final String DEFAULT_PLACEMENT = "default_placement";

    /**
     * From here on, each field's value is the text after its prefix (ADS_CFG_KEY_NAME_, then
     * ADS_MAP_KEY_NAME_, then ADS_KEY_NAME_); for example, ADS_CFG_KEY_NAME___count holds
     * "__count".
     */
    public static final String ADS_CFG_KEY_NAME_status = "status";
    public static final String ADS_CFG_KEY_NAME_data = "data";
    public static final String ADS_CFG_KEY_NAME_log_level = "log_level";
    public static final String ADS_CFG_KEY_NAME_ver = "ver";
    public static final String ADS_CFG_KEY_NAME_ads_config = "ads_config";
    public static final String ADS_CFG_KEY_NAME_rewarded_video = "rewarded_video";
    public static final String ADS_CFG_KEY_NAME_banner = "banner";
    public static final String ADS_CFG_KEY_NAME_affs = "affs";
    public static final String ADS_CFG_KEY_NAME_aff_name = "aff_name";
    public static final String ADS_CFG_KEY_NAME_aff_key = "aff_key";
    public static final String ADS_CFG_KEY_NAME_retry_times = "retry_times";
    public static final String ADS_CFG_KEY_NAME_times = "times";
    public static final String ADS_CFG_KEY_NAME_limit = "limit";
    /**
     * Leading underscores in a value stay in the field name, which gives the triple underscore.
     */
    public static final String ADS_CFG_KEY_NAME___count = "__count";
    /**
     * The three _NEW_CFG_DLD names differ only by the OK and NOK suffixes.
     */
    public static final String ADS_CFG_KEY_NAME__NEW_CFG_DLD = "_NEW_CFG_DLD";
    public static final String ADS_CFG_KEY_NAME__NEW_CFG_DLDOK = "_NEW_CFG_DLDOK";
    public static final String ADS_CFG_KEY_NAME__NEW_CFG_DLDNOK = "_NEW_CFG_DLDNOK";
    public static final String ADS_CFG_KEY_NAME__NEW_SDK_INIT = "_NEW_SDK_INIT";

    public static final String ADS_MAP_KEY_NAME_interstitial = "interstitial";
    public static final String ADS_MAP_KEY_NAME_LOAD = "LOAD";
    public static final String ADS_MAP_KEY_NAME_LOADOK = "LOADOK";
    public static final String ADS_MAP_KEY_NAME_LOADNOK = "LOADNOK";
    /**
     * These double-underscore names match the style of the keys in ConfigKeys, StatsKeys and
     * Constants.
     */
    public static final String ADS_MAP_KEY_NAME___aff_info = "__aff_info";
    public static final String ADS_MAP_KEY_NAME___ad_id = "__ad_id";
    public static final String ADS_MAP_KEY_NAME___ad_type = "__ad_type";
    public static final String ADS_MAP_KEY_NAME___req_id = "__req_id";
    public static final String ADS_MAP_KEY_NAME___aff_ready = "__aff_ready";
    public static final String ADS_MAP_KEY_NAME___res_type = "__res_type";
    public static final String ADS_MAP_KEY_NAME___load_time = "__load_time";
    public static final String ADS_MAP_KEY_NAME___config_ver = "__config_ver";

    public static final String ADS_KEY_NAME_wifi = "wifi";
    public static final String ADS_KEY_NAME_msg = "msg";
    public static final String ADS_KEY_NAME___cp_ad_id = "__cp_ad_id";
    /**
     * The _NEW_ names that follow form families sharing the suffixes SHOW, SHOWOK, SHOWNOK,
     * SHOW_RES, CLICK and CLOSE, named like IReportEvent's reportShow, reportShowOk,
     * reportShowNOk, reportShowRes, reportClick and reportClose.
     */
    public static final String ADS_KEY_NAME__NEW_NT_FOUND_ADID = "_NEW_NT_FOUND_ADID";
    public static final String ADS_KEY_NAME__NEW_IL_SHOW = "_NEW_IL_SHOW";
    public static final String ADS_KEY_NAME__NEW_IL_SHOWOK = "_NEW_IL_SHOWOK";
    public static final String ADS_KEY_NAME__NEW_IL_SHOWNOK = "_NEW_IL_SHOWNOK";
    public static final String ADS_KEY_NAME__NEW_IL_SHOW_RES = "_NEW_IL_SHOW_RES";
    public static final String ADS_KEY_NAME__NEW_IL_CLICK = "_NEW_IL_CLICK";
    public static final String ADS_KEY_NAME__NEW_IL_CLOSE = "_NEW_IL_CLOSE";
    /**
     * The _NEW_RDA_ family repeats the _NEW_IL_ set and adds REWARDOK.
     */
    public static final String ADS_KEY_NAME__NEW_RDA_SHOW = "_NEW_RDA_SHOW";
    public static final String ADS_KEY_NAME__NEW_RDA_SHOWOK = "_NEW_RDA_SHOWOK";
    public static final String ADS_KEY_NAME__NEW_RDA_SHOWNOK = "_NEW_RDA_SHOWNOK";
    public static final String ADS_KEY_NAME__NEW_RDA_SHOW_RES = "_NEW_RDA_SHOW_RES";
    public static final String ADS_KEY_NAME__NEW_RDA_CLICK = "_NEW_RDA_CLICK";
    public static final String ADS_KEY_NAME__NEW_RDA_CLOSE = "_NEW_RDA_CLOSE";
    public static final String ADS_KEY_NAME__NEW_RDA_REWARDOK = "_NEW_RDA_REWARDOK";
    /**
     * The _NEW_BRA_ family has only SHOW, SHOWOK and CLICK.
     */
    public static final String ADS_KEY_NAME__NEW_BRA_SHOW = "_NEW_BRA_SHOW";
    public static final String ADS_KEY_NAME__NEW_BRA_SHOWOK = "_NEW_BRA_SHOWOK";
    public static final String ADS_KEY_NAME__NEW_BRA_CLICK = "_NEW_BRA_CLICK";

    /** False when any string of the table is empty. */
    public static boolean freshValues() {
        // Any reflection failure counts as not fresh, so callers get false rather than an
        // exception.
        try {
            // getDeclaredFields lists only this class's own fields, public or not, in no order the
            // runtime promises.
            for (Field field : AdsStrTable.class.getDeclaredFields()) {
                // Only static String fields count, so a field of another type added later is
                // ignored; get(null) is valid because the field is static.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    Object value = field.get(null);
                    // Null counts like empty, and the first such field stops the scan.
                    if (value == null || ((String) value).isEmpty()) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
