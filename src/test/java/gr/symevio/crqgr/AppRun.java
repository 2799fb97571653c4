/*
 * Shared base for the app's tests. start installs the media hooks, fixes the level order to
 * ascending and launches MainActivity through its full lifecycle. The helpers then find views by
 * id, write preferences synchronously, advance the main looper's clock and report what a
 * MediaPlayer or the SoundPool played. Every launch replaces controller and activity, so the view
 * helpers always act on the most recent activity.
 */
package gr.symevio.crqgr;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import android.text.Spanned;
import android.text.style.ClickableSpan;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game as a phone does (MyApplication from the manifest, then MainActivity) and reads
 * what it shows.
 */
public abstract class AppRun {

	protected MyApplication app;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected final List<ShadowMediaPlayer> players = new ArrayList<>();

	/** Starts the game with the levels in ascending order, so level n is the stored level n. */
	protected MainActivity start() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// The host's part: a phone decodes the sounds that the app loads.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		// Records every player that is created, so playing can scan them later.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Marks the clues sound as loaded, so the SoundPool shadow can play it.
		shadowOf(app.getSoundPool()).notifyResourceLoaded(R.raw.clues, true);
		// This must come before sortNumbers, which builds questionNumbers from this setting.
		setting(R.string.pref_spal_sorting_key, app.getString(R.string.pref_spal_order_values));
		app.sortNumbers();
		return launch();
	}

	protected MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	protected void setting(int key, String value) {
		// commit writes synchronously, so the game sees the value before the test's next step.
		prefs().edit().putString(app.getString(key), value).commit();
	}

	protected void setting(int key, boolean value) {
		prefs().edit().putBoolean(app.getString(key), value).commit();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected void click(int id) {
		view(id).performClick();
	}

	protected void idle(long millis) {
		// Runs the main-looper tasks that fall due within the given time and moves its clock
		// forward. Delayed posts such as the screen timeouts fire here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Whether a MediaPlayer plays this raw sound now. */
	protected boolean playing(int rawId) {
		for (ShadowMediaPlayer player : players) {
			if (player.getSourceResId() == rawId && player.getState() == ShadowMediaPlayer.State.STARTED) {
				return true;
			}
		}
		return false;
	}

	/** Taps the link in a text view. */
	protected void clickLink(int id) {
		Spanned text = (Spanned) ((TextView) view(id)).getText();
		// Only the first ClickableSpan is tapped. A text without one throws
		// ArrayIndexOutOfBoundsException.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view(id));
	}

	protected boolean played(int rawId) {
		return shadowOf(app.getSoundPool()).wasResourcePlayed(rawId);
	}

	/** Loads level n as a continue does. */
	protected void goTo(int level) {
		app.currentLevel = level;
		activity.restartLevel();
		// Forgets the sounds played while the level loaded, so played reports only what happens
		// afterwards.
		shadowOf(app.getSoundPool()).clearPlayed();
	}
}
