/* Stand-in for the ALY analytics SDK's payment log (not served): each payment is written to the log. */
package com.aly.zflog;

import android.util.Log;

import java.util.Map;

public class ZFLogReport {
    public static void logReportWithExtraMap(String key, String appId, String receipt, Map<String, String> extra) {
        Log.i("ALYAnalysis", "payment appId=" + appId + " receipt=" + receipt + " extra=" + extra);
    }
}
