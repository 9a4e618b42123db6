/*
 * Reports an ad's show steps, click, close and reward, each as a payload, and an ad not found, by
 * type and id.
 */
package com.ms.sdk.managerad.report;

public interface IReportEvent {
    void reportClick(ReportPayload payload);

    void reportClose(ReportPayload payload);

    void reportNTFound(String adType, String adId);

    void reportRewardOk(ReportPayload payload);

    void reportShow(ReportPayload payload);

    void reportShowNOk(ReportPayload payload);

    void reportShowOk(ReportPayload payload);

    void reportShowRes(ReportPayload payload);
}
