// Stand-in for the ad service's loader, which is not rebuilt here: the banner is a plain placeholder
// and the interstitial request is only logged.
package ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adview.BannerAd;
import interstitial.InterstitialAd;

public class AdLoader {

    public static void loadBanner(BannerAd bannerAd, Activity activity, RelativeLayout layout) {
        TextView banner = new TextView(activity);
        banner.setText("AD");
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        layout.addView(banner);
    }

    public static void loadInterstitial(InterstitialAd interstitialAd, Activity activity, Context context) {
        Log.i("AdLoader", "interstitial requested");
    }
}
