/*
 * Starts the activity with no active network and checks three things. Nothing is requested from
 * the config server. A load on the rewarded manager and a load on an interstitial adapter both
 * fail as not inited. After going online and sending a connectivity broadcast, exactly one config
 * fetch is made and init completes.
 */
package com.ms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ms.sdk.adapter.common.AdInfo;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.interstitial.mopub.MoPubInterstitialAdapter;
import com.ms.sdk.adapter.mopub.reward.MopubRewardManager;
import com.ms.sdk.managerad.load.LoadCallback;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

/** Started offline: loads fail as not inited, and the config is fetched once the network returns. */
public class OfflineStartTest extends AppTest {

    /**
     * Switches the shadowed ConnectivityManager between a connected Wi-Fi network and none; null
     * active network info stands for offline.
     */
    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void loadsBeforeInitFailAndTheConfigIsFetchedWhenTheNetworkReturns() {
        setOnline(false);
        AppActivity activity = launch(null);
        // A second of idling gives a fetch time to start, so a request count of zero means no
        // fetch was tried.
        idle(1000);
        assertEquals(0, configServer.requestCount());

        final List<String> heard = new ArrayList<>();
        LoadCallback<String> callback = recordingCallback(heard);
        MopubRewardManager.getInstance().load("unit-1", callback);
        AdInfo info = new AdInfo(MsAdType.INTERSTITIAL);
        // The chained assignment sets both networkId and slotId to "mopub".
        info.networkId = info.slotId = "mopub";
        info.affKey = "unit-2";
        MoPubInterstitialAdapter interstitial = MoPubInterstitialAdapter.create(activity);
        interstitial.setConfig(info);
        interstitial.load(callback);
        // One shared callback hears both failures in call order, each prefixed with network and
        // unit, as in "mopub_unit-1".
        assertEquals(List.of("mopub_unit-1: not inited", "mopub_unit-2: not inited"), heard);

        setOnline(true);
        // The test changes the shadow first and then sends the connectivity broadcast itself,
        // which announces the change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(MsSDK::isSdkInited);
        assertEquals(1, configServer.requestCount());
        assertTrue(MsSDK.isSdkInited());
    }
}
