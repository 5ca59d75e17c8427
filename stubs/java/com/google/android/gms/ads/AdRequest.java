package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdRequest: an empty request; the stand-in ads never fill. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
