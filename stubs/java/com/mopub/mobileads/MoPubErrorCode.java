/* Stand-in for MoPub's error codes (not served). */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID,
    AD_NOT_AVAILABLE
}
