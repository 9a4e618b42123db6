/* Stand-in for MoPub's initialisation listener (not served). */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
