// Stand-in for the AdMob ad request (com.google.android.gms.ads.AdRequest): an empty
// request made with new AdRequest.Builder().build().
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
