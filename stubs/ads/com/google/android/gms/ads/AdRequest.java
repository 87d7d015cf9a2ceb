/*
 * Stand-in for Google Mobile Ads' AdRequest (the ads SDK is not served here). It carries nothing
 * and nothing is ever sent to a network.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
