// Stand-in for the InMobi SDK's initialisation listener.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
