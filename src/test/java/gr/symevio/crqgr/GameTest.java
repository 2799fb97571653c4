package gr.symevio.crqgr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppRun {

	@Test
	public void startShowsLevelOne() {
		start();
		assertEquals(12, app.rowCount);
		assertEquals("Επίπεδο 1", text(R.id.mainHeaderText));
		assertEquals("Πόσοι μήνες έχουν 28 ημέρες;", text(R.id.mainTextView));
		assertEquals("1 6 12 0", text(R.id.button1) + " " + text(R.id.button2) + " " + text(R.id.button3) + " " + text(R.id.button4));
		assertEquals(View.INVISIBLE, view(R.id.heart3).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.continueButton).getVisibility());
	}
}
