// Stand-in for the ad service's banner view, which is not rebuilt here: its calls do nothing.
package adview;

public class BannerAd {

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
