/*
 * Stand-in for MoPub's banner view (not served): a plain coloured view with the word "Ad"; a load
 * fills when an ad unit id is given and fails for an empty one, counting an impression; a tap is
 * a click.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.mopub.common.MoPub;
import com.mopub.network.ImpressionsEmitter;

public class MoPubView extends TextView {
    private String adUnitId;
    private BannerAdListener listener;
    private boolean destroyed;

    public enum MoPubAdSize {
        HEIGHT_50
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public MoPubView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
        setTextColor(Color.WHITE);
        setOnClickListener(view -> {
            if (listener != null) {
                listener.onBannerClicked(this);
            }
        });
    }

    /**
     * The size is ignored in this stub, whereas MoPub uses it to request a banner of that height.
     */
    public void setAdSize(MoPubAdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Ignored here, so the banner never refreshes, whereas MoPub reloads banners on a timer while
     * autorefresh is on.
     */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MoPub.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
            } else {
                listener.onBannerLoaded(this);
                ImpressionsEmitter.send(adUnitId);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
