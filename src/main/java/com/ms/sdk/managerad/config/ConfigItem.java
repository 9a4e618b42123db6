package com.ms.sdk.managerad.config;

import com.ms.sdk.adapter.common.AdInfo;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;

import java.util.ArrayList;

/**
 * One placement of the online config: its type, its name and its ad entries in config order.
 */
public abstract class ConfigItem {
    private final MsAdType adType;
    private String name;
    private ArrayList<AdInfo> adInfos = new ArrayList<>();

    protected ConfigItem(MsAdType adType) {
        this.adType = adType;
    }

    public MsAdType getAdType() {
        return adType;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The placement name. */
    public String getAdId() {
        return name;
    }

    public ArrayList<AdInfo> getAdInfos() {
        return adInfos;
    }

    public void setAdInfos(ArrayList<AdInfo> adInfos) {
        this.adInfos = adInfos == null ? new ArrayList<AdInfo>() : adInfos;
    }

    public RequestStrategyFactory.Type getStrategyType() {
        return RequestStrategyFactory.Type.Parallel;
    }
}
