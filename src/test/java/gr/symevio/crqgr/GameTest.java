/*
 * Plays the quiz through MainActivity's views: answering, losing lives, continuing by button,
 * swipe or timer, losing or winning the whole game, and each special level type. Levels run in
 * ascending order, and goTo jumps straight to a level and clears the recorded sounds. Each test
 * therefore sees only the effects of its own presses.
 */
package gr.symevio.crqgr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util2.SwipeListener;
import gr.symevio.crqgr.activities.LoseScreen;
import gr.symevio.crqgr.activities.WinScreen;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppRun {

	@Test
	public void startShowsLevelOne() {
		start();
		assertEquals(12, app.questionCount);
		assertEquals("Επίπεδο 1", text(R.id.mainHeaderText));
		assertEquals("Πόσοι μήνες έχουν 28 ημέρες;", text(R.id.mainTextView));
		// Options show in stored order. button3 shows 12, which the next test confirms is the
		// right answer.
		assertEquals("1 6 12 0", buttonTexts());
		// Hearts mark lost lives: none shows at the start, heart3 appears at the first wrong
		// answer, heart2 at the second and heart1 at the third.
		assertEquals(View.INVISIBLE, view(R.id.heart3).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.continueButton).getVisibility());
	}

	@Test
	public void rightOptionWinsTheLevel() {
		start();
		click(R.id.button3);
		assertEquals(Color.GREEN, ((TextView) view(R.id.button3)).getCurrentTextColor());
		assertEquals(View.VISIBLE, view(R.id.inToast).getVisibility());
		assertEquals("Όλοι οι μήνες έχουν τουλάχιστον 28 ημέρες!", text(R.id.textToast));
		assertEquals(View.VISIBLE, view(R.id.continueButton).getVisibility());
		assertTrue(played(R.raw.guess_right));
		// Only the right-answer sound plays. clues is the sound a new level plays, as the continue
		// test shows.
		assertFalse(played(R.raw.guess_wrong) || played(R.raw.clues));
	}

	@Test
	public void wrongOptionCostsALife() {
		start();
		click(R.id.button1);
		assertEquals(Color.RED, ((TextView) view(R.id.button1)).getCurrentTextColor());
		// The wrong option is disabled, so pressing it again cannot cost a second life.
		assertFalse(view(R.id.button1).isEnabled());
		assertEquals(View.VISIBLE, view(R.id.heart3).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.heart2).getVisibility());
		assertTrue(played(R.raw.guess_wrong));
		assertFalse(played(R.raw.guess_right) || played(R.raw.clues));
	}

	@Test
	public void continueLoadsTheNextLevel() {
		start();
		click(R.id.button3);
		click(R.id.continueButton);
		assertEquals("Επίπεδο 2", text(R.id.mainHeaderText));
		assertEquals(View.INVISIBLE, view(R.id.continueButton).getVisibility());
		assertTrue(played(R.raw.clues));
	}

	@Test
	public void swipeContinuesOnlyAfterOneWin() {
		start();
		// The listener sits on the tips image. Calling onSwipeLeft directly skips the gesture
		// detection that LibraryTest covers.
		SwipeListener swipe = (SwipeListener) shadowOf((View) view(R.id.showTipsImage)).getOnTouchListener();
		swipe.onSwipeLeft();
		assertEquals("Επίπεδο 1", text(R.id.mainHeaderText));
		click(R.id.button3);
		swipe.onSwipeLeft();
		assertEquals("Επίπεδο 2", text(R.id.mainHeaderText));
		// Level 2 is won through its link, and the swipe then shows level 3, whose question reads
		// 48 - 45.
		clickLink(R.id.mainTextView);
		swipe.onSwipeLeft();
		assertEquals("48 - 45", text(R.id.mainTextView));
	}

	@Test
	public void levelContinuesByItselfFourSecondsAfterAWin() {
		start();
		click(R.id.button3);
		// The automatic continue fires between 3.9 s and 4.1 s after the win.
		idle(3900);
		assertEquals("Επίπεδο 1", text(R.id.mainHeaderText));
		idle(200);
		assertEquals("Επίπεδο 2", text(R.id.mainHeaderText));
	}

	@Test
	public void autoContinueSkipsLevelsAlreadyContinued() {
		start();
		click(R.id.button3);
		click(R.id.continueButton);
		click(R.id.button1);
		// 4.1 s is long enough for the level 1 win's timer to fire.
		idle(4100);
		// continued by hand: level 2 is not loaded again
		assertFalse(view(R.id.button1).isEnabled());

		clickLink(R.id.mainTextView);
		idle(2000);
		click(R.id.continueButton);
		clickLink(R.id.mainHeaderText);
		// 4.1 s have now passed since the level 2 win, but only 2.1 s since the level 3 win.
		idle(2100);
		// the level 2 win's callback is stale once the player has gone on
		assertEquals(View.VISIBLE, view(R.id.continueButton).getVisibility());
		// Level 3 was won 4.1 s ago, so its own timer now continues and hides the button.
		idle(2000);
		assertEquals(View.INVISIBLE, view(R.id.continueButton).getVisibility());
	}

	@Test
	public void thirdWrongAnswerLosesAndReturnsToANewGame() {
		start();
		click(R.id.button1);
		click(R.id.button2);
		assertEquals(View.VISIBLE, view(R.id.heart2).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.heart1).getVisibility());
		// Three different wrong options cost all three lives. After the third, even the right
		// option is disabled, and the lose screen starts within 1 s.
		click(R.id.button4);
		assertEquals(View.VISIBLE, view(R.id.heart1).getVisibility());
		assertFalse(view(R.id.button3).isEnabled());
		idle(1000);
		Intent lose = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoseScreen.class.getName(), lose.getComponent().getClassName());
		backToNewGame(Robolectric.buildActivity(LoseScreen.class, lose).setup().get(), R.id.lose_graphic, R.raw.thunderstone12, 50000);
	}

	@Test
	public void rightAnswerOnTheLastLevelWinsTheGame() {
		start();
		goTo(12);
		clickLink(R.id.mainHeaderText);
		// Winning the last level starts the win screen within 1 s.
		idle(1000);
		Intent win = shadowOf(activity).getNextStartedActivity();
		assertEquals(WinScreen.class.getName(), win.getComponent().getClassName());
		backToNewGame(Robolectric.buildActivity(WinScreen.class, win).setup().get(), R.id.celebration_graphic, R.raw.spaceticks12, 80000);
	}

	/**
	 * Checks a lose or win screen: its picture and its sound, that it finishes exactly at its
	 * timeout and not 100 ms earlier, and that the intent it sends back makes the paused game
	 * start over at level 1 with no hearts shown and enabled buttons.
	 */
	private void backToNewGame(Activity screen, int graphic, int sound, int timeout) {
		controller.pause().stop(); // the screen covers the game
		assertNotNull(((ImageView) screen.findViewById(graphic)).getDrawable());
		assertTrue(playing(sound));
		idle(timeout - 100);
		assertFalse(screen.isFinishing());
		idle(100);
		assertTrue(screen.isFinishing());
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// newIntent delivers the return intent, then restart and resume bring the stopped game
		// back to the front.
		controller.newIntent(back).restart().resume();
		assertEquals("Επίπεδο 1", text(R.id.mainHeaderText));
		assertEquals(View.INVISIBLE, view(R.id.heart3).getVisibility());
		assertTrue(view(R.id.button1).isEnabled());
	}

	@Test
	public void eachSpecialScreenWinsItsWayAndIsUndoneOnLeaving() {
		start();
		goTo(2); // 1: a word of the question is the link
		clickLink(R.id.mainTextView);
		// currentLevel already points to the next level once a win is recorded, before any
		// continue.
		assertEquals(3, app.currentLevel);

		goTo(3); // 2: the header's level number is the link
		// Leaving level 2 removes its link, so the question has no movement method again.
		assertNull(((TextView) view(R.id.mainTextView)).getMovementMethod());
		assertEquals("48 - 45", text(R.id.mainTextView));
		clickLink(R.id.mainHeaderText);
		assertEquals(4, app.currentLevel);

		goTo(4); // 3: the level number is an option
		assertNull(((TextView) view(R.id.mainHeaderText)).getMovementMethod());
		// Level 4 shows its own number among the options, on button1.
		assertEquals("4 7 6 9", buttonTexts());
		click(R.id.button1);
		assertEquals(5, app.currentLevel);

		goTo(5); // 4: picture pieces, buttons keep their values
		assertEquals(". . . .", buttonTexts());
		assertEquals(View.VISIBLE, view(R.id.fourthPiece).getVisibility());
		click(R.id.button3);
		assertEquals(6, app.currentLevel);

		goTo(6); // 5: picture and pieces
		assertEquals(View.VISIBLE, view(R.id.mainPic).getVisibility());
		click(R.id.button4);
		assertEquals(7, app.currentLevel);

		goTo(7); // 6: digits input; a wrong digit costs a life and is dropped
		assertEquals(View.GONE, view(R.id.firstPiece).getVisibility());
		assertEquals(View.GONE, view(R.id.button1).getVisibility());
		EditText input = view(R.id.answer_input);
		input.append("3");
		input.append("5");
		// The 5 was rejected: it is dropped from the input and costs the first life. Appending 60
		// then makes 360, which completes the answer.
		assertEquals("3", input.getText().toString());
		assertEquals(View.VISIBLE, view(R.id.heart3).getVisibility());
		input.append("60");
		assertEquals(8, app.currentLevel);

		goTo(8); // 7: the button under the draggable picture holds the answer
		assertEquals(View.GONE, view(R.id.answer_input).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.button1).getVisibility());
		assertEquals("Βρέθηκε!", text(R.id.clear_button));
		click(R.id.clear_button);
		assertEquals(9, app.currentLevel);

		goTo(9); // 8: pieces pressed in order
		assertEquals(View.GONE, view(R.id.clear_button).getVisibility());
		assertEquals(View.GONE, view(R.id.mainPic).getVisibility());
		press(R.id.button2, R.id.button4, R.id.button1, R.id.button3);
		assertEquals(10, app.currentLevel);

		goTo(10); // 9: a picture and four options
		assertEquals(View.VISIBLE, view(R.id.mainPic).getVisibility());
		click(R.id.button1);
		assertEquals(10, app.currentLevel); // one press is one answer again
		click(R.id.button2);
		assertEquals(11, app.currentLevel);

		goTo(11); // 10: the two words in either order
		assertEquals(View.GONE, view(R.id.mainPic).getVisibility());
		press(R.id.button1, R.id.button3);
		assertEquals(12, app.currentLevel);

		goTo(12); // 11: the header's level number is the link
		clickLink(R.id.mainHeaderText);
		assertEquals(13, app.currentLevel);
	}

	@Test
	public void piecesInOrderRestartAfterAWrongPress() {
		start();
		goTo(9);
		// A right first piece followed by a wrong one costs a life. button2 keeps its blue text
		// from the first press, and the full order pressed again from the start still wins.
		click(R.id.button2);
		assertTrue(played(R.raw.guess_right));
		click(R.id.button1);
		assertTrue(played(R.raw.guess_wrong));
		assertEquals(View.VISIBLE, view(R.id.heart3).getVisibility());
		assertEquals(Color.BLUE, ((TextView) view(R.id.button2)).getCurrentTextColor());
		press(R.id.button2, R.id.button4, R.id.button1, R.id.button3);
		assertEquals(10, app.currentLevel);
	}

	@Test
	public void twoWordsAlsoWinInTheirOwnOrder() {
		start();
		goTo(11);
		// The two words also win in reverse order.
		press(R.id.button3, R.id.button1);
		assertEquals(12, app.currentLevel);
	}

	private void press(int... ids) {
		for (int id : ids) {
			click(id);
		}
	}

	private String buttonTexts() {
		// The texts of the four option buttons, in order, joined by spaces.
		return text(R.id.button1) + " " + text(R.id.button2) + " " + text(R.id.button3) + " " + text(R.id.button4);
	}
}
