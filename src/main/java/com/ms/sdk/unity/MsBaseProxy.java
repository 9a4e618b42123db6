package com.ms.sdk.unity;

import com.ms.sdk.managerad.config.OnlineConfig;

public class MsBaseProxy {
    /** The host app gained (true) or lost (false) focus. */
    public static void onApplicationFocus(boolean focus) {
        OnlineConfig.getInstance().onAppStatusChanged(focus);
    }
}
