/*
 * Stand-in for the Google Mobile Ads request (com.google.android.gms.ads.AdRequest). The ad service
 * is not rebuilt here: the request carries nothing and the stand-in AdView loads nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Ignores the ID; the real builder keeps it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
