// Stand-in for the InMobi AdMob adapter's consent holder.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public class InMobiConsent {
    private static JSONObject consent;

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }
}
