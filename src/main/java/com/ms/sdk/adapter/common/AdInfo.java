/*
 * Holds one ad slot's configuration and gives it an identity key: slotId alone for banners, or
 * slotId and affKey joined by an underscore for other types. equals and hashCode both use that
 * key, so instances can serve as map keys.
 */
package com.ms.sdk.adapter.common;

public class AdInfo {

    public String networkId;
    public String adName;
    public String affKey;
    public String slotId;
    public MsAdType adType;
    public String placement;
    public String rawConfig;




    public AdInfo(MsAdType type) {
        adType = type;
    }

    /**
     * Example: slotId s1 and affKey k2 give s1_k2 for a non-banner, and a null slotId there gives
     * null_k2, so only a banner with a null slotId yields null.
     */
    public String getPrimaryKey() {
        if (adType == MsAdType.BANNER) {
            return slotId;
        } else {
            return slotId + "_" + affKey;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AdInfo) {
            AdInfo info = (AdInfo) o;
            String key = getPrimaryKey();
            String otherKey = info.getPrimaryKey();
            // When either key is null, equality falls back to object identity.
            if (key != null && otherKey != null) {
                return key.equals(otherKey);
            }
            return super.equals(o);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        String key = getPrimaryKey();
        if (key == null) {
            return super.hashCode();
        }
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "MsAffInfo{" +
                ", primarykey='" + getPrimaryKey() + '\'' +
                ", mAffKey='" + affKey + '\'' +
                '}';
    }
}
