package com.openup.common.base.util;

import android.content.Context;

/**
 * What an HTTP request needs to know of the app: its user agent.
 */
public class RequestContext {
    private final String userAgent;

    private RequestContext(String userAgent) {
        this.userAgent = userAgent;
    }

    public static RequestContext from(Context context) {
        return new RequestContext(context == null ? "MsSDK" : "MsSDK " + context.getPackageName());
    }

    public String getUserAgent() {
        return userAgent;
    }
}
