package com.ms.sdk.adapter.banner.mopub;

import android.view.View;

import com.mopub.mobileads.MoPubView;
import com.ms.sdk.adapter.banner.MsBannerListener;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.common.AdInfo;
import com.ms.sdk.adapter.common.MsAdType;

/**
 * Base of the banner adapters: the config entry, the load state and the click listener.
 */
public abstract class BannerAdapterBase {
    protected AdInfo adInfo;
    protected MsAdType adType;
    protected volatile boolean loading;
    /** When the last load succeeded; 0 while no ad is loaded. */
    protected volatile long loadedTime;
    protected MsBannerListener bannerListener;

    public abstract void load(MsBannerLoadCallback loadCallback);

    public abstract View getView();

    public abstract void destroy();

    /** Hook run once a request is issued; does nothing by default. */
    protected void prepareLoad() {
    }

    public void setConfig(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdType(MsAdType adType) {
        this.adType = adType;
    }

    public void setBannerListener(MsBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public boolean isAdReady() {
        return !loading && loadedTime > 0 && getView() != null;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Drops a banner whose load could not start. */
    public void discard() {
        destroy();
        loadedTime = 0;
    }

    /** Asks the shown view for a new ad; the last load callback hears the outcome. */
    public void reload() {
        View view = getView();
        if (view instanceof MoPubView && !loading) {
            loading = true;
            ((MoPubView) view).loadAd();
        }
    }
}
