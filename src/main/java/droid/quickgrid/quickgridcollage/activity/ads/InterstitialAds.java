/*
 * Holds one app-wide interstitial ad. loadInterstitial builds a new ad and starts loading it,
 * replacing any earlier one, and show displays it only once it has loaded.
 */
package droid.quickgrid.quickgridcollage.activity.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import droid.quickgrid.quickgridcollage.R;

public class InterstitialAds {
    static InterstitialAd interstitialAd;

    public static void loadInterstitial(Context context) {
        try {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.full));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

        } catch (Exception e) {
        }
    }

    public static void show() {
        try{
        // Calling show before any load reaches this with a null field; the exception is caught and
        // nothing is shown.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }catch (Exception e) {

        }
    }
}
