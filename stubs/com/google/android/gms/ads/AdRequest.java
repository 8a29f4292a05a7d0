// Stand-in for Google's mobile ads library: an ad request, which the stand-in AdView never sends.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
