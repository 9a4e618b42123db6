/*
 * Supplies the reward video event names and the REWARDVIDEO type, so that reportShowNOk adds the
 * request id to failed-show events. The not-found constant is shared with the interstitial
 * reporter.
 */
package com.ms.sdk.managerad.report;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.string.AdsStrTable;

public class RewardVideoReporter extends AbstractAdReporter {
    @Override
    public MsAdType getAdType() {
        return MsAdType.REWARDVIDEO;
    }

    @Override
    public String getNtFoundEvent() {
        return AdsStrTable.ADS_KEY_NAME__NEW_NT_FOUND_ADID;
    }

    @Override
    public String getShowEvent() {
        return AdsStrTable.ADS_KEY_NAME__NEW_RDA_SHOW;
    }

    @Override
    public String getRewardOkEvent() {
        return AdsStrTable.ADS_KEY_NAME__NEW_RDA_REWARDOK;
    }

    @Override
    public String getCloseEvent() {
        return AdsStrTable.ADS_KEY_NAME__NEW_RDA_CLOSE;
    }

    @Override
    public String getClickEvent() {
        return AdsStrTable.ADS_KEY_NAME__NEW_RDA_CLICK;
    }

    @Override
    public String getShowNOkEvent() {
        return AdsStrTable.ADS_KEY_NAME__NEW_RDA_SHOWNOK;
    }

    /**
     * This is the same name reportShowRes uses for its second event, so a reward video show result
     * is sent twice under one name, the second time with the cp ad id.
     */
    @Override
    public String getShowResEvent() {
        return AdsStrTable.ADS_KEY_NAME__NEW_RDA_SHOW_RES;
    }

    @Override
    public String getShowOkEvent() {
        return AdsStrTable.ADS_KEY_NAME__NEW_RDA_SHOWOK;
    }
}
