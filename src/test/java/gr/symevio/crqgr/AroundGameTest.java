/*
 * Checks everything around the quiz itself on a running MainActivity: the tips overlay, the
 * settings screen and its live effects, level ordering, the music and sound toggles, the
 * slideshow, the rating prompt, the version warning and ad loading. The tests change
 * SharedPreferences or press menu items, then check views, logs, toasts, dialogs and recorded
 * sounds.
 */
package gr.symevio.crqgr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.util2.AppRater;
import gr.symevio.crqgr.activities.PrefsActivity;
import gr.symevio.crqgr.activities.VerticalSlideshow;

@RunWith(RobolectricTestRunner.class)
public class AroundGameTest extends AppRun {

	@Test
	public void tipsShowAtStartAndToggleFromTheMenu() {
		start();
		View overlay = view(R.id.hintView);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		List<String> shown = new ArrayList<>(Arrays.asList(text(R.id.hintView)));
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.GONE, overlay.getVisibility());
		for (int i = 0; i < 4; i++) {
			shadowOf(activity).clickMenuItem(android.R.id.home);
			assertEquals(View.VISIBLE, overlay.getVisibility());
			shown.add(text(R.id.hintView));
			shadowOf(activity).clickMenuItem(android.R.id.home);
			assertEquals(View.GONE, overlay.getVisibility());
		}
		// Five tips were seen, one at the start and four from the menu, but only four differ. The
		// tips therefore cycle with a period of four, and the fifth repeats the first.
		assertEquals(4, new HashSet<>(shown).size());
		// The tip for quote 4 appears at the position quoteNumbers gives to 4, so tips follow
		// quoteNumbers order starting at index 0.
		assertEquals(app.getRepository().getQuote("4").getText(), shown.get(app.quoteNumbers.indexOf(4)));
		assertEquals(shown.get(0), shown.get(4));
	}

	@Test
	public void settingsOpenFromTheMenuAndActOnTheGame() {
		start();
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, intent).setup().get();
		// By default the two count preferences are absent and the sort switch is usable. The next
		// test shows that a negative count turns the switch off.
		assertNull(prefs.findPreference(app.getString(R.string.pref_spal_gameplan_rownumbers_key)));
		assertNull(prefs.findPreference(app.getString(R.string.pref_spal_gameplan_columnnumbers_key)));
		assertTrue(prefs.findPreference(app.getString(R.string.pref_show_sortswitch_key)).isEnabled());

		// Each setting is written while the game runs, so these checks show MainActivity reacting
		// to preference changes without a restart.
		setting(R.string.music_key, false);
		assertFalse(playing(R.raw.music));
		assertIcon(R.drawable.musicoff, R.id.musicButton);
		setting(R.string.sounds_key, false);
		assertFalse(app.isSoundEnabled());

		// Both sizes are written before the switch that enables them. The expected pixel values
		// equal the sp and dip values only at a density and font scale of 1.
		setting(R.string.maintextsize_key, "30sp");
		setting(R.string.buttontextsize_key, "14dip");
		setting(R.string.custom_text_sizes, true);
		assertEquals(30f, ((TextView) view(R.id.mainTextView)).getTextSize(), 0.01f);
		assertEquals(14f, ((TextView) view(R.id.button1)).getTextSize(), 0.01f);

		setting(R.string.disable_advertisements_key, true);
		// Turning ads off is answered with a restart toast rather than a change to the running
		// screen.
		assertEquals("Application restart is required", ShadowToast.getTextOfLatestToast());

		// Level 1 is won before the reverse order and the level setting are applied. The header
		// then still shows level 1, in a different layout, while the question text differs from
		// level 1's question in ascending order.
		click(R.id.button3);
		setting(R.string.pref_spal_sorting_key, app.getString(R.string.pref_spal_revorder_values));
		setting(R.string.level_key, true);
		assertEquals("Επίπεδο   1  .", text(R.id.mainHeaderText));
		assertEquals("Ποιο κουμπί τελειώνει το παιχνίδι;", text(R.id.mainTextView));

		// A destroyed game no longer listens: this change would reach its released views.
		controller.pause().stop().destroy();
		// The check is that this write does not throw; no assertion follows it.
		setting(R.string.level_key, false);
	}

	@Test
	public void aNegativeCountLeavesItsSwitchOffWithACount() {
		start();
		// Stored before the prefs screen is built, so the screen reads the negative value during
		// setup.
		setting(R.string.pref_spal_gameplan_rownumbers_key, "-3");
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		android.preference.CheckBoxPreference sort = (android.preference.CheckBoxPreference) prefs.findPreference(app.getString(R.string.pref_show_sortswitch_key));
		assertFalse(sort.isEnabled());
		// The summary shows the counts 0 and 3, not the negative value, while the quiz switch
		// stays enabled.
		assertEquals("Διαθέσιμο σε 0 επίπεδα, απομένουν 3 επ.", sort.getSummaryOff());
		assertTrue(prefs.findPreference(app.getString(R.string.pref_show_quizswitch_key)).isEnabled());
	}

	@Test
	public void sortingSettingOrdersTheLevels() {
		start();
		setting(R.string.pref_spal_sorting_key, app.getString(R.string.pref_spal_revorder_values));
		app.sortNumbers();
		assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), app.questionNumbers);
		setting(R.string.pref_spal_sorting_key, app.getString(R.string.pref_spal_order_values));
		app.sortNumbers();
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), app.questionNumbers);
		// Shuffle is checked over five draws. At least one order must differ from the first, and
		// the first must hold exactly the numbers 1 to 12.
		setting(R.string.pref_spal_sorting_key, app.getString(R.string.pref_spal_shuffle_value));
		List<List<Integer>> orders = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			app.sortNumbers();
			orders.add(new ArrayList<>(app.questionNumbers));
		}
		assertTrue(orders.stream().anyMatch(o -> !o.equals(orders.get(0))));
		assertEquals(new HashSet<>(orders.get(0)), new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12)));
	}

	@Test
	public void musicAndSoundButtonsToggle() {
		start();
		// Music starts with the game, so its player is already started right after launch.
		assertTrue(playing(R.raw.music));
		click(R.id.musicButton);
		assertFalse(playing(R.raw.music));
		assertIcon(R.drawable.musicoff, R.id.musicButton);
		click(R.id.musicButton);
		assertTrue(playing(R.raw.music));
		assertIcon(R.drawable.musicon, R.id.musicButton);

		// played reads the pool's whole record. The false result after button1 therefore proves
		// that the later true result comes from the press of button2.
		click(R.id.soundButton);
		assertIcon(android.R.drawable.ic_lock_silent_mode, R.id.soundButton);
		click(R.id.button1);
		assertFalse(played(R.raw.guess_wrong));
		click(R.id.soundButton);
		assertIcon(android.R.drawable.ic_lock_silent_mode_off, R.id.soundButton);
		click(R.id.button2);
		assertTrue(played(R.raw.guess_wrong));
	}

	@Test
	@Config(qualifiers = "w320dp-h200dp")
	public void slideshowScrollsAndEnlargesATappedPicture() throws InterruptedException {
		start();
		shadowOf(activity).clickMenuItem(R.id.showapp);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ActivityController<VerticalSlideshow> slides = Robolectric.buildActivity(VerticalSlideshow.class, intent).setup();
		VerticalSlideshow slideshow = slides.get();
		LinearLayout container = slideshow.findViewById(R.id.vslideshow_container);
		assertEquals("Εικόνες", ((TextView) container.getChildAt(0)).getText().toString());
		Button picture = (Button) container.getChildAt(1);
		assertEquals(R.drawable.seal, shadowOf(picture.getBackground()).getCreatedFromResId());
		assertTrue(playing(R.raw.ghostintheshell));

		ScrollView scroll = slideshow.findViewById(R.id.vslideshow_scrollview);
		// The scroll is checked after 300 ms of real time, with the looper run both before and
		// after the sleep.
		idle(10);
		Thread.sleep(300);
		idle(10);
		assertTrue(scroll.getScrollY() > 0);

		// A tap shows the picture's caption and halts the scroll: the position holds for 300 ms
		// but has moved again 1.5 s later.
		picture.performClick();
		Thread.sleep(50);
		idle(100);
		assertEquals("Seal", ((TextView) slideshow.findViewById(R.id.message_view)).getText().toString());
		int stopped = scroll.getScrollY();
		Thread.sleep(300);
		idle(10);
		assertEquals(stopped, scroll.getScrollY());
		Thread.sleep(1500);
		idle(10);
		assertTrue(scroll.getScrollY() > stopped);

		// scrollTo clamps 100000 to the real bottom, which bottom records. After 300 ms the
		// position is smaller, so the slideshow runs back up from the end.
		scroll.scrollTo(0, 100000);
		int bottom = scroll.getScrollY();
		Thread.sleep(300);
		idle(10);
		assertTrue(scroll.getScrollY() < bottom);

		// Pausing alone is enough to finish the slideshow.
		slides.pause();
		assertTrue(slideshow.isFinishing());
		slides.stop().destroy();
	}

	@Test
	public void fourthLaunchAsksForARating() {
		start();
		// Each launch counts once. The dialog record is cleared before the fourth launch, so the
		// latest dialog is the rating prompt and not the warning from the first launch.
		launch();
		launch();
		ShadowAlertDialog.reset();
		launch();
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click handling that the dialog posts to the main looper.
		idle(1);
		assertEquals(1, rater().getInt("dontakstorateagain", 0));
		// The positive answer stores 1 and starts an intent with the market scheme.
		assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
	}

	@Test
	public void ratingCounterAndItsFlags() {
		start();
		ShadowAlertDialog.reset();
		// start already counted one launch, so these two make three and no prompt appears. The
		// next call is the fourth and shows the prompt.
		AppRater.countLaunch(activity);
		AppRater.countLaunch(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AppRater.countLaunch(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(1);
		// The neutral answer resets the count to 0, so the prompt returns only after four more
		// counts.
		assertEquals(0, rater().getLong("launch_count", -1));

		ShadowAlertDialog.reset();
		for (int i = 0; i < 3; i++) {
			AppRater.countLaunch(activity);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AppRater.countLaunch(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(1);
		// The negative answer stores 2. From then on countLaunch neither counts nor prompts, so
		// the count stays at 4.
		assertEquals(2, rater().getInt("dontakstorateagain", 0));
		ShadowAlertDialog.reset();
		AppRater.countLaunch(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(4, rater().getLong("launch_count", -1));

		// The reset clears a flag of 2 and the count, but keeps a flag of 1.
		AppRater.resetRatingState(activity);
		assertEquals(0, rater().getInt("dontakstorateagain", -1));
		assertEquals(0, rater().getLong("launch_count", -1));
		rater().edit().putInt("dontakstorateagain", 1).commit();
		AppRater.resetRatingState(activity);
		assertEquals(1, rater().getInt("dontakstorateagain", -1));
	}

	@Test
	public void warningShowsOncePerInstalledVersion() {
		start();
		// The warning appears on the first launch only.
		assertEquals(app.getString(R.string.warningtitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		rater().edit().putInt("dontakstorateagain", 2).commit();
		// Raising versionCode to 2 shows the warning again, and the relaunch also resets a rating
		// flag of 2 to 0.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		launch();
		assertEquals(app.getString(R.string.warningtitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(0, rater().getInt("dontakstorateagain", -1));
	}

	@Test
	public void adsLoadUnlessTheSettingsTurnThemOff() {
		start();
		// With ads on, the ad container holds one child view.
		assertEquals(1, ((ViewGroup) view(R.id.ad)).getChildCount());
		assertTrue(ShadowLog.getLogsForTag("AdLoader").isEmpty());
		launch();
		// The first launch logs nothing under AdLoader and the second logs once there. A new
		// intent to the running game logs under Main Activity without another AdLoader entry.
		assertEquals(1, ShadowLog.getLogsForTag("AdLoader").size());
		controller.newIntent(new Intent(app, MainActivity.class));
		assertEquals(1, ShadowLog.getLogsForTag("Main Activity").size());
		assertEquals(1, ShadowLog.getLogsForTag("AdLoader").size());

		setting(R.string.disable_advertisements_key, true);
		setting(R.string.disable_interstetials_key, true);
		launch();
		// With both ad settings off, a new launch leaves the container empty and adds no AdLoader
		// log.
		assertEquals(0, ((ViewGroup) view(R.id.ad)).getChildCount());
		assertEquals(1, ShadowLog.getLogsForTag("AdLoader").size());
	}

	private SharedPreferences rater() {
		// The preferences file where the rating prompt keeps launch_count and dontakstorateagain.
		return app.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	private void assertIcon(int drawable, int button) {
		// Compares the resource id that the ImageButton's drawable was created from.
		assertEquals(drawable, shadowOf(((ImageButton) view(button)).getDrawable()).getCreatedFromResId());
	}
}
