/* Stand-in for MoPub's impression emitter (not served): tells every listener of each impression. */
package com.mopub.network;

import java.util.concurrent.CopyOnWriteArrayList;

public class ImpressionsEmitter {
    private static final CopyOnWriteArrayList<ImpressionListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(ImpressionListener listener) {
        if (listener != null) {
            LISTENERS.addIfAbsent(listener);
        }
    }

    public static void removeListener(ImpressionListener listener) {
        LISTENERS.remove(listener);
    }

    public static void send(String adUnitId) {
        // The data carries only the ad unit and a fixed network name, not the revenue fields that
        // MoPub's impression data has.
        ImpressionData data = new ImpressionData(adUnitId);
        for (ImpressionListener listener : LISTENERS) {
            listener.onImpression(adUnitId, data);
        }
    }
}
