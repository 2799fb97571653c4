// Stand-in for the ad service's full-screen ad, which is not rebuilt here: it shows nothing.
package interstitial;

import android.app.Activity;

public class InterstitialAd {

    public void show(Activity activity) {
    }
}
