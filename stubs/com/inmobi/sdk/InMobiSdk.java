// Stand-in for the InMobi SDK: initialising completes at once, with no error.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public class InMobiSdk {
    public static void init(Context context, String accountId, JSONObject consent,
                            SdkInitializationListener listener) {
        listener.onInitializationComplete(null);
    }
}
