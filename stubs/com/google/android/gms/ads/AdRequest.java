// Stand-in for Google Play services' AdRequest: an ad service is not rebuilt, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * The real builder gathers targeting set on it before building; nothing is gathered here.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
