// Stand-in for the Google Mobile Ads SDK ad request: it only carries the personalisation choice.
package com.google.android.gms.ads;

public class AdRequest {
    public final boolean nonPersonalized;

    private AdRequest(boolean nonPersonalized) {
        this.nonPersonalized = nonPersonalized;
    }

    public static class Builder {
        private boolean nonPersonalized = false;

        public Builder setNonPersonalizedAds(boolean nonPersonalized) {
            this.nonPersonalized = nonPersonalized;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(nonPersonalized);
        }
    }
}
