package com.ms.sdk.adapter;

import com.ms.sdk.adapter.common.AdInfo;
import com.openup.common.tool.util.CommonUtils;

import java.util.UUID;

/**
 * Base for ad adapters; holds the config, the listener, the loaded flag and a per-request id.
 */
public abstract class AdAdapter implements MsAdAdapter {
    protected MsBaseAdListener listener;

    protected boolean loaded;

    protected AdInfo config;

    private String requestId;

    private long usedTime;

    public void setConfig(AdInfo config) {
        this.config = config;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isAdReady() {
        return isReady();
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public AdInfo getConfig() {
        return config;
    }

    /**
     * The id is a digest of a random UUID; getRequestId returns null until this has been called.
     */
    public void generateRequestId() {
        requestId = CommonUtils.digest(UUID.randomUUID().toString());
    }

    protected void markUnloaded() {
        this.loaded = false;
    }

    public void setListener(MsBaseAdListener listener) {
        this.listener = listener;
    }

    protected void markLoaded() {
        this.loaded = true;
    }

    /**
     * Marks the adapter as taken into the loaded set, with a new request id for the reports of
     * this load.
     */
    public void markUsed() {
        usedTime = System.currentTimeMillis();
        generateRequestId();
    }

    /** True once a loaded ad of this adapter is gone (shown or expired). */
    public boolean isStale() {
        return usedTime > 0 && !isReady();
    }

    /** Loads in flight are tracked by LoadManager, not by the adapters. */
    public boolean isLoading() {
        return false;
    }

    public void setRetryCount(int retryCount) {
    }

    public void setExpireTime(long expireTime) {
    }
}
