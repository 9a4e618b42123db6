/*
 * Fetches the online configuration on a background task and reports the result through the
 * callback. It waits briefly for the required parameter, then builds the URL from the base
 * endpoint, the package and the URL parameter, and posts the parameter text. A response with
 * status 200 is cached raw and its data field goes to onSuccess. Every other outcome, including
 * any thrown error, goes to onFailed.
 */
package com.ms.sdk.config;

import android.text.TextUtils;

import com.ms.sdk.MsSDK;
import com.ms.sdk.request.callback.Callback;
import com.ms.sdk.string.AdsStrTable;
import com.openup.common.base.keys.ConfigKeys;
import com.openup.common.base.util.RequestContext;
import com.openup.common.core.util.Params;
import com.openup.common.task.executor.TaskExecutor;
import com.openup.common.tool.Logger;
import com.openup.common.tool.net.HttpHelper;
import com.openup.common.tool.net.ParamBuilder;
import com.openup.common.tool.util.CommonUtils;

import org.json.JSONObject;

public class OnlineConfigLoader {

    public static void fetchOnlineConfig(final Callback<String> callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    /**
                     * Wait up to 500 ms for the required parameter to become available
                     */
                    long start = System.currentTimeMillis();
                    // The parameter is checked once, then re-checked every 100 ms until it appears
                    // or 500 ms pass; the request goes ahead either way. Example: if the value
                    // appears at 250 ms, it is seen at the check near 300 ms, and the loop still
                    // sleeps until about 400 ms before exiting.
                    boolean hasRequired = !TextUtils.isEmpty(
                            Params.values.get(
                                    ConfigKeys.KEY_REQUIRED));
                    while (
                            !hasRequired &&
                                    (System.currentTimeMillis() - start < 500)
                    ) {
                        hasRequired = !TextUtils.isEmpty(
                                Params.values.get(
                                        ConfigKeys.KEY_REQUIRED));
                        try {
                            // An interrupt is swallowed and the loop simply continues, so the wait
                            // still ends only on the time limit or the parameter.
                            Thread.sleep(100);
                        } catch (InterruptedException ignore) {

                        }
                    }

                    // Joins the base endpoint, the package-query constant, the package value, the
                    // separator constant and the URL parameter value, in that order.
                    String url = ConfigUrls.getInitUrl() +
                            AdsStrTable.ADS_URL_SPLIT_AND_PKG_EQ +
                            Params.values.get(
                                    ConfigKeys.KEY_PACKAGE) +
                            ConfigKeys.URL_SEPARATOR +
                            Params.values.get(
                                    ConfigKeys.KEY_URL_PARAM);
                    // The same text built from values and extras is sent twice: appended to the
                    // URL after "&", and as the POST body.
                    String sourceText = new ParamBuilder()
                            .append(Params.values)
                            .append(Params.extras)
                            .toString();
                    Logger.debug("getOnlieConfig, request : " + sourceText);
                    Logger.debug("getOnlieConfig,     url : " + url);
                    Logger.debug("getOnlieConfig, encoded request : " + sourceText);
                    String cfgResult = HttpHelper.post(
                            url + "&" + sourceText, sourceText, RequestContext.from(MsSDK.getContext())
                    );
                    // A null or empty response fails with "no online config" and nothing is
                    // cached.
                    if (TextUtils.isEmpty(cfgResult)) {
                        callback.onFailed(new Exception("no online config"));
                        return;
                    }
                    if (!TextUtils.isEmpty(cfgResult)) {
                        JSONObject jsonObject = new JSONObject(cfgResult);
                        // optInt returns 0 when status is missing or not numeric, so such a
                        // response fails.
                        int status = jsonObject.optInt(AdsStrTable.ADS_CFG_KEY_NAME_status);
                        // On status 200 the raw response is saved before the callback runs, and
                        // optString hands over an empty string when data is missing.
                        if (status != 200) {
                            callback.onFailed(new RuntimeException("app key wrong code: 403 status :" + status));

                        } else {
                            /**
                             * Cache the raw config response
                             */
                            CommonUtils.saveString(
                                    MsSDK.getContext(),
                                    AdsStrTable.ONLINE_CONFIG, cfgResult);
                            String data = jsonObject.optString(AdsStrTable.ADS_CFG_KEY_NAME_data);
                            callback.onSuccess(data);
                        }
                    } else {
                        callback.onFailed(null);
                    }
                } catch (Throwable throwable) {
                    // Catching Throwable turns JSON parse errors, HTTP errors and exceptions
                    // thrown by onSuccess into onFailed; in the last case the callback hears both
                    // outcomes.
                    callback.onFailed(new Exception(throwable));
                }
            }
        });
    }
}
