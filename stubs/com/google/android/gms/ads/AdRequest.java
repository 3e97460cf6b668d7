/*
 * Stand-in for the ad service's request, which no reachable registry serves: it carries nothing
 * and fetches nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Ignores the id, unlike the real builder, which records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
