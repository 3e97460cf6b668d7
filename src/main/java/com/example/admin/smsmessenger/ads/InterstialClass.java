/*
 * Loads an AdMob interstitial and keeps requesting new ones from its listener. adsDisplay must run
 * first (showAdd only calls it), and until then getAd returns null. Each call builds a new
 * InterstitialAd for the given context, takes the unit ID from the admob_interstial_id string
 * resource and replaces the stored ad.
 */
package com.example.admin.smsmessenger.ads;

import android.content.Context;

import com.example.admin.smsmessenger.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstialClass {
    InterstitialAd mInterstitialAd;

    /**
     * Loads rather than displays: it only delegates to adsDisplay.
     */
    public void showAdd(Context context) {
        adsDisplay(context);

    }

    public void adsDisplay(Context context) {
        // One request object is built here and reused by the first load and by every reload in the
        // listener.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        mInterstitialAd = new InterstitialAd(context);


        mInterstitialAd.setAdUnitId(context.getString(R.string.admob_interstial_id));
        mInterstitialAd.loadAd(adRequest);

        // reload the ad on every listener event
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(adRequest);

                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                mInterstitialAd.loadAd(adRequest);

                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                mInterstitialAd.loadAd(adRequest);

                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                mInterstitialAd.loadAd(adRequest);

                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                mInterstitialAd.loadAd(adRequest);
                super.onAdLoaded();
            }
        });


    }

    public InterstitialAd getAd() {


        // Returns the ad from the latest adsDisplay call, or null if that was never called;
        // showing it is up to the caller.
        return mInterstitialAd;
    }
}
