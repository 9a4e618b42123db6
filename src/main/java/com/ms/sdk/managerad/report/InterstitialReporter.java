/*
 * Supplies the interstitial event names to the shared reporting logic, and marks the ad type as
 * INTERSTITIAL so that reportShowNOk adds the ad type field. It uses the same not-found constant
 * as the reward video reporter.
 */
package com.ms.sdk.managerad.report;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.string.AdsStrTable;

public class InterstitialReporter extends AbstractAdReporter {
    @Override
    public MsAdType getAdType() {
        return MsAdType.INTERSTITIAL;
    }

    @Override
    public String getNtFoundEvent() {
        return AdsStrTable.ADS_KEY_NAME__NEW_NT_FOUND_ADID;
    }

    @Override
    public String getShowEvent() {
        return AdsStrTable.ADS_KEY_NAME__NEW_IL_SHOW;
    }

    @Override
    public String getCloseEvent() {
        return AdsStrTable.ADS_KEY_NAME__NEW_IL_CLOSE;
    }

    @Override
    public String getClickEvent() {
        return AdsStrTable.ADS_KEY_NAME__NEW_IL_CLICK;
    }

    @Override
    public String getShowNOkEvent() {
        return AdsStrTable.ADS_KEY_NAME__NEW_IL_SHOWNOK;
    }

    @Override
    public String getShowResEvent() {
        return AdsStrTable.ADS_KEY_NAME__NEW_IL_SHOW_RES;
    }

    @Override
    public String getShowOkEvent() {
        return AdsStrTable.ADS_KEY_NAME__NEW_IL_SHOWOK;
    }

    /**
     * Interstitial payloads still reach reportRewardOk, which then reports under this empty event
     * name.
     */
    @Override
    public String getRewardOkEvent() {
        return "";
    }
}
