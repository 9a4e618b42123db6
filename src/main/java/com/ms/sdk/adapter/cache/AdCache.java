/*
 * Keeps per-ad-unit state for an ad adapter in three concurrent maps keyed by ad unit id: a load
 * callback, an ad listener and the loaded ad object of type T. Listeners and callbacks keep the
 * first value stored for an id, while objects are replaced on each put. Lookups return null for
 * ids with nothing stored. A separate helper reports whether a privacy item may be accessed.
 */
package com.ms.sdk.adapter.cache;

import android.text.TextUtils;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.MsBaseAdListener;
import com.ms.sdk.managerad.load.LoadCallback;
import com.ms.sdk.privacy.PrivacyManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdCache<T> {

    private Map<String,LoadCallback<String>> callbacks = new ConcurrentHashMap<>();
    private Map<String,MsBaseAdListener> listeners = new ConcurrentHashMap<>();
    private Map<String,T> objects = new ConcurrentHashMap<>();

    /**
     * A second call with the same id leaves the first listener in place.
     */
    public void putListener(String adUnitId, MsBaseAdListener listener) {
        if(listeners.containsKey(adUnitId)) {
            return;
        }
        listeners.put(adUnitId,listener);
    }

    /**
     * Null or empty ids return null without touching the map, since ConcurrentHashMap rejects null
     * keys.
     */
    public T getObject(String adUnitId) {
        if(!TextUtils.isEmpty(adUnitId)) {
            return objects.get(adUnitId);
        }
        return null;
    }

    public void putCallback(String adUnitId, LoadCallback<String> loadCallback) {
        if(callbacks.containsKey(adUnitId)) {
            return;
        }
        callbacks.put(adUnitId,loadCallback);
    }

    public LoadCallback<String> getCallback(String adUnitId) {
        if(callbacks.containsKey(adUnitId)) {
            return  callbacks.get(adUnitId);
        }
        return null;
    }

    /**
     * Unlike listeners and callbacks, a new object replaces any earlier one for the same id.
     */
    public void putObject(String adUnitId,T t) {
        objects.put(adUnitId,t);
    }

    public MsBaseAdListener getListener(String adUnitId) {
        if(listeners.containsKey(adUnitId)) {
            return listeners.get(adUnitId);
        }
        return null;
    }


    /**
     * Every status except Denied counts as allowed, so an unset status also permits access.
     */
    public boolean isPrivacyAccessAllowed(PrivacyManager.AccessPrivacyNameEnum privacyName) {
        PrivacyManager.AccessPrivacyInfoStatusEnum accessControlValue = PrivacyManager.getAccessPrivacyInfoStatus(MsSDK.getContext(), privacyName);
        return PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied != accessControlValue;
    }
}
