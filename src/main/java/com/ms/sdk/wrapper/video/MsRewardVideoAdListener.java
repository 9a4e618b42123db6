/*
 * Host-side rewarded video events, including a reward granted or withheld with a reason.
 */
package com.ms.sdk.wrapper.video;

public interface MsRewardVideoAdListener {
    void onVideoAdDisplayed();

    void onVideoAdClicked();

    void onVideoAdClosed();

    void onVideoAdReward();

    void onVideoAdDontReward(String reason);
}
