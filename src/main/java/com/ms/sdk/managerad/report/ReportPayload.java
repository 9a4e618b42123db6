/*
 * Carries the fields the reporters read: the ad, cp ad id, request id, an extra string, and aff
 * info. The meaning of extra depends on the report method (rewarded flag, ready state, message or
 * result type).
 */
package com.ms.sdk.managerad.report;

import com.ms.sdk.adapter.common.AdInfo;

public class ReportPayload {

    private AdInfo ad;
    private String cpAdId = "";
    private String reqId;
    private String extra="";
    private String affInfo = "";

    /**
     * Leaves extra at its empty default.
     */
    public ReportPayload(AdInfo ad, String cpAdId,String reqId) {
        this.ad = ad;
        this.cpAdId = cpAdId;
        this.reqId = reqId;
    }

    /**
     * The only way to set aff info; both constructors leave it empty.
     */
    public void setAffInfo(String affInfo) {
        this.affInfo = affInfo;
    }


    public ReportPayload(AdInfo ad, String cpAdId, String reqId, String extra) {
        this.ad = ad;
        this.cpAdId = cpAdId;
        this.reqId = reqId;
        this.extra = extra;
    }

    public String getReqId(){
        return reqId;
    }

    public String getAffInfo() {
        return affInfo;
    }

    public String getCpAdId() {
        return cpAdId;
    }

    public AdInfo getAd() {
        return ad;
    }

    public String getExtra() {
        return extra;
    }
}
