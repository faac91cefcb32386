package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not served here. No ad is ever requested, so
 * the targeting that a request is built with is not kept.
 */
public class AdRequest {

    public static final int GENDER_FEMALE = 2;

    public static class Builder {

        /**
         * Ignores gender here, unlike the SDK's builder, which keeps it for the request.
         */
        public Builder setGender(int gender) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
