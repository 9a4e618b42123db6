package com.ms.sdk.adapter.mopub;

import android.content.Context;

import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.AdapterFactory;
import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.adapter.mopub.video.MopubRewardVideoAdapter;
import com.ms.sdk.config.SdkSwitch;

public class MopubAdapterFactory extends AdapterFactory {
    @Override
    public AdAdapter createAdapter(Context context, String platform) {
        // Returns null when platform is not MoPub's platform name or SdkSwitch is off, and callers
        // must handle that; a null platform throws.
        if (platform.equals(MsAdPlatform.MOPUB.getPlatformName())) {

            if (SdkSwitch.isEnabled()) {
                return MopubRewardVideoAdapter.create(context);
            }
        }

        return null;
    }
}
