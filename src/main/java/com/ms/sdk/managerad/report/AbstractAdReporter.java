/*
 * Turns a ReportPayload into a map of string parameters for each ad lifecycle event and sends it
 * through the EventReporter singleton. Subclasses supply the event names and the ad type through
 * the abstract getters. The payload-based methods skip reporting when the payload or its ad is
 * null. They URL-encode the network id and the aff info before sending. Any Throwable raised while
 * building or sending is caught and dropped, so a reporting failure does not reach the caller.
 */
package com.ms.sdk.managerad.report;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.string.AdsStrTable;
import com.openup.common.core.constant.Constants;
import com.openup.common.track.event.EventReporter;

import java.net.URLEncoder;
import java.util.HashMap;

public abstract class AbstractAdReporter implements IReportEvent {
    /**
     * Reports a click with the encoded network id, the encoded aff info, the request id and the cp
     * ad id, under the event name from getClickEvent.
     */
    @Override
    public void reportClick(ReportPayload payload) {
        try {
            if (payload != null && payload.getAd() != null) {

                HashMap<String, String> params = new HashMap<>();
                // A null network id would make URLEncoder.encode throw, so the aff info key is
                // left out of the map instead.
                if (payload.getAd().networkId != null) {
                    params.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(payload.getAd().networkId, Constants.ENCODING));
                }
                // The aff info has no null check: if setAffInfo was given null, encode throws, and
                // the catch drops the whole click event; the default empty string encodes to an
                // empty value.
                params.put("__s_aff_info", URLEncoder.encode(payload.getAffInfo(), Constants.ENCODING));
                params.put(AdsStrTable.ADS_MAP_KEY_NAME___req_id, payload.getReqId());
                params.put(AdsStrTable.ADS_KEY_NAME___cp_ad_id, payload.getCpAdId());
                EventReporter.getInstance().newEvent(getClickEvent()).withParams(params).report();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Close events carry the payload's extra under "aff_rewarded" and do not include the aff info.
     */
    @Override
    public void reportClose(ReportPayload payload) {
        if (payload == null)
            return;
        try {
            if (payload != null && payload.getAd() != null) {

                HashMap<String, String> params = new HashMap<>();
                if (payload.getAd().networkId != null) {
                    params.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(payload.getAd().networkId, Constants.ENCODING));
                }
                params.put(AdsStrTable.ADS_MAP_KEY_NAME___req_id, payload.getReqId());
                params.put(AdsStrTable.ADS_KEY_NAME___cp_ad_id, payload.getCpAdId());
                params.put("aff_rewarded", payload.getExtra());
                EventReporter.getInstance().newEvent(getCloseEvent()).withParams(params).report();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Unlike the other methods, this one takes the ad type and ad id directly, puts them unencoded
     * and reports even if either is null, since HashMap accepts null values.
     */
    @Override
    public void reportNTFound(String adType, String adId) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, adId);
            params.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_type, adType);
            EventReporter.getInstance().newEvent(getNtFoundEvent()).withParams(params).report();
        } catch (Throwable e) {
        }

    }

    /**
     * Uses the subclass event name; for interstitials getRewardOkEvent returns an empty string,
     * which is passed to newEvent as is.
     */
    @Override
    public void reportRewardOk(ReportPayload payload) {
        if (payload == null)
            return;
        try {
            if (payload != null && payload.getAd() != null) {
                HashMap<String, String> params = new HashMap<>();
                if (payload.getAd().networkId != null) {
                    params.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(payload.getAd().networkId, Constants.ENCODING));
                }
                params.put("__s_aff_info", URLEncoder.encode(payload.getAffInfo(), Constants.ENCODING));
                params.put(AdsStrTable.ADS_KEY_NAME___cp_ad_id, payload.getCpAdId());
                params.put(AdsStrTable.ADS_MAP_KEY_NAME___req_id, payload.getReqId());
                EventReporter.getInstance().newEvent(getRewardOkEvent()).withParams(params).report();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * In a show event the payload's extra is sent under the aff ready key.
     */
    @Override
    public void reportShow(ReportPayload payload) {
        try {
            if (payload != null && payload.getAd() != null) {
                HashMap<String, String> params = new HashMap<>();

                if (payload.getAd().networkId != null) {
                    params.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(payload.getAd().networkId, Constants.ENCODING));
                }
                params.put(AdsStrTable.ADS_MAP_KEY_NAME___req_id, payload.getReqId());
                params.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_ready, payload.getExtra());
                params.put(AdsStrTable.ADS_KEY_NAME___cp_ad_id, payload.getCpAdId());
                EventReporter.getInstance().newEvent(getShowEvent()).withParams(params).report();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Sends the extra as the message, then adds fields by ad type: reward video adds the request
     * id, interstitial repeats the extra under the ad type key, and any other type gets neither.
     */
    @Override
    public void reportShowNOk(ReportPayload payload) {
        try {
            if (payload != null && payload.getAd() != null) {

                HashMap<String, String> params = new HashMap<>();
                if (payload.getAd().networkId != null) {
                    params.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(payload.getAd().networkId, Constants.ENCODING));
                }
                params.put(AdsStrTable.ADS_KEY_NAME_msg, payload.getExtra());
                params.put(AdsStrTable.ADS_KEY_NAME___cp_ad_id, payload.getCpAdId());
                if (getAdType() == MsAdType.REWARDVIDEO) {
                    params.put(AdsStrTable.ADS_MAP_KEY_NAME___req_id, payload.getReqId());
                } else if (getAdType() == MsAdType.INTERSTITIAL) {
                    params.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_type, payload.getExtra());
                }

                EventReporter.getInstance().newEvent(getShowNOkEvent()).withParams(params).report();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * A show-ok event carries every payload field: network id, request id, cp ad id, encoded aff
     * info and extra as the message.
     */
    @Override
    public void reportShowOk(ReportPayload payload) {
        try {
            if (payload != null && payload.getAd() != null) {
                HashMap<String, String> params = new HashMap<>();
                if (payload.getAd().networkId != null) {
                    params.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(payload.getAd().networkId, Constants.ENCODING));
                }
                params.put(AdsStrTable.ADS_MAP_KEY_NAME___req_id, payload.getReqId());
                params.put(AdsStrTable.ADS_KEY_NAME___cp_ad_id, payload.getCpAdId());
                params.put("__s_aff_info", URLEncoder.encode(payload.getAffInfo(), Constants.ENCODING));
                params.put(AdsStrTable.ADS_KEY_NAME_msg, payload.getExtra());
                EventReporter.getInstance().newEvent(getShowOkEvent()).withParams(params).report();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Sends the show result with the extra as the result type, then reports again under the fixed
     * reward-video show-result name whatever the subclass ad type is.
     */
    @Override
    public void reportShowRes(ReportPayload payload) {
        try {
            if (payload != null && payload.getAd() != null) {
                HashMap<String, String> params = new HashMap<>();
                if (payload.getAd().networkId != null) {
                    params.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(payload.getAd().networkId, Constants.ENCODING));
                }
                params.put(AdsStrTable.ADS_MAP_KEY_NAME___req_id, payload.getReqId());
                params.put(AdsStrTable.ADS_MAP_KEY_NAME___res_type, payload.getExtra());
                EventReporter.getInstance().newEvent(getShowResEvent()).withParams(params).report();

                //再以激励视频的展示结果事件上报一次
                params.put(AdsStrTable.ADS_KEY_NAME___cp_ad_id, payload.getCpAdId());
                // The cp ad id is put into the shared map only after the first report call, and
                // this second event always carries it.
                EventReporter.getInstance().newEvent(AdsStrTable.ADS_KEY_NAME__NEW_RDA_SHOW_RES).withParams(params).report();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Read only by reportShowNOk to choose the extra fields.
     */
    public abstract MsAdType getAdType();

    /**
     * Each of these getters supplies the event name that the matching report method passes to
     * newEvent.
     */
    public abstract String getNtFoundEvent();

    public abstract String getShowEvent();

    public abstract String getRewardOkEvent();

    public abstract String getCloseEvent();

    public abstract String getClickEvent();

    public abstract String getShowNOkEvent();

    public abstract String getShowResEvent();

    public abstract String getShowOkEvent();

}
