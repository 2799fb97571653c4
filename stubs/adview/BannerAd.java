// Stand-in for the ad service's banner view, which is not rebuilt here: a plain "AD" box whose
// calls do nothing.
package adview;

import android.content.Context;
import android.widget.TextView;

public class BannerAd extends TextView {

    public BannerAd(Context context) {
        super(context);
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
