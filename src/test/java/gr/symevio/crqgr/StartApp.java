/*
 * Runs the real application and activity lifecycle on Robolectric's JVM Android and reads views
 * back by id; it asserts nothing, so it passes unless startup throws.
 */
package gr.symevio.crqgr;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The README's start command: starts the game as a phone does (MyApplication, then the launcher
 * MainActivity) and prints what level 1 shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// The host's part: a phone's decoder knows the sounds' media info.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		// setup() drives the activity through create, start and resume, so level 1 is on screen
		// before any view is read; the media-info provider above must already be set.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(text(activity, R.id.mainHeaderText));
		System.out.println(text(activity, R.id.mainTextView));
		for (int id : new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4 }) {
			// Buttons that are INVISIBLE or GONE are skipped, so a level with two answers prints
			// two bracketed lines.
			if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
				System.out.println("[ " + text(activity, id) + " ]");
			}
		}
	}

	/**
	 * Each id must name a TextView or a subclass of it, or the cast fails the test.
	 */
	private static CharSequence text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}
}
