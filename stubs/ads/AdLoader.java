// Stand-in for the ad service's loader, which is not rebuilt here: the banner is a plain placeholder
// and the interstitial request is only logged; each returns the ad it loaded.
package ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.RelativeLayout;

import adview.BannerAd;
import interstitial.InterstitialAd;

public class AdLoader {

    public static BannerAd loadBanner(BannerAd bannerAd, Activity activity, RelativeLayout layout) {
        BannerAd banner = new BannerAd(activity);
        banner.setText("AD");
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        layout.addView(banner);
        return banner;
    }

    public static InterstitialAd loadInterstitial(InterstitialAd interstitialAd, Activity activity, Context context) {
        Log.i("AdLoader", "interstitial requested");
        return new InterstitialAd();
    }
}
