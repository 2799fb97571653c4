/*
 * Tests the small library helpers directly under the Robolectric runner, with no activity: array
 * searches, stream copying with a count of closes, ad size equality, typeface caching from assets,
 * and the swipe listener fed with synthetic touch sequences.
 */
package app;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.AdSize;
import app.util.ArrayUtils;
import app.util.IoUtils;
import app.util2.SwipeListener;
import app.util2.TypefaceCache;
import internal.AdSizeCore;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Test
	public void arraySearches() {
		assertTrue(ArrayUtils.containsInt(new int[] { 3, 5 }, 5));
		assertFalse(ArrayUtils.containsInt(new int[] { 3, 5 }, 4));
		assertFalse(ArrayUtils.containsInt(null, 4));
		assertTrue(ArrayUtils.contains(new String[] { "a", null }, null));
		// new String makes a distinct object, so this passes only if contains compares with equals
		// rather than identity.
		assertTrue(ArrayUtils.contains(new String[] { null, "b" }, new String("b")));
		assertFalse(ArrayUtils.contains(new String[] { "a" }, null));
		assertFalse(ArrayUtils.contains(null, "a"));
	}

	@Test
	public void streamCopyCountsAndClosesOnRequest() throws IOException {
		byte[] data = new byte[2500];
		// A non-zero last byte shows the copy reaches the very end of the input.
		data[2499] = 7;
		CountingStreams streams = new CountingStreams(data);
		assertEquals(2500, IoUtils.copy(streams.in, streams.out));
		assertArrayEquals(data, streams.out.toByteArray());
		assertEquals(0, streams.closed);

		streams = new CountingStreams(data);
		// With the flag set, both the input and the output are closed, so the shared counter
		// reaches 2.
		assertEquals(2500, IoUtils.copyStream(streams.in, streams.out, true, 7));
		assertEquals(2, streams.closed);

		streams = new CountingStreams(data);
		assertArrayEquals(data, IoUtils.toByteArray(streams.in, false));
		assertEquals(0, streams.closed);

		// Neither call may throw: null is accepted and a failing close is swallowed.
		IoUtils.closeQuietly(null);
		IoUtils.closeQuietly(new Closeable() {
			@Override
			public void close() throws IOException {
				throw new IOException("ignored");
			}
		});
	}

	/**
	 * Wraps one byte array in streams whose close only increments a shared counter. This shows how
	 * many streams a helper closed.
	 */
	private static class CountingStreams {
		int closed;
		final ByteArrayInputStream in;
		final ByteArrayOutputStream out = new ByteArrayOutputStream() {
			@Override
			public void close() {
				closed++;
			}
		};

		CountingStreams(byte[] data) {
			in = new ByteArrayInputStream(data) {
				@Override
				public void close() {
					closed++;
				}
			};
		}
	}

	@Test
	public void adSizes() {
		assertEquals(320, AdSize.BANNER_320X50.getWidth());
		assertEquals(250, AdSize.MEDIUM_RECTANGLE.getHeight());
		assertEquals("728x90", AdSize.LEADERBOARD.toString());
		// A size built from the same 468 by 60 core must equal the constant and have the same hash
		// code.
		AdSize same = new AdSize(new AdSizeCore(468, 60));
		assertEquals(AdSize.FULL_BANNER, same);
		assertEquals(AdSize.FULL_BANNER.hashCode(), same.hashCode());
		assertNotEquals(AdSize.FULL_BANNER, AdSize.WIDE_SKYSCRAPER);
		assertNotEquals(AdSize.ADAPTIVE_BANNER, null);
		assertNotEquals(AdSize.ADAPTIVE_BANNER, "-1x-2");
	}

	@Test
	public void typefaceComesFromAssetsOnce() {
		Context context = RuntimeEnvironment.getApplication();
		Typeface font = TypefaceCache.loadTypeface("AC-TotallyPlain.ttf", context);
		assertNotNull(font);
		// assertSame shows that the second load returns the cached object.
		assertSame(font, TypefaceCache.loadTypeface("AC-TotallyPlain.ttf", context));
		assertNull(TypefaceCache.loadTypeface("missing.ttf", context));
	}

	@Test
	public void flingsBecomeSwipesOnTheirDominantAxis() {
		// With dx 150 and dy -90 the horizontal axis dominates, so this is a right swipe. The next
		// line swaps the two values and gets an upward swipe.
		assertEquals("right", fling(150, -90, 10));
		assertEquals("up", fling(90, -150, 10));
		assertEquals("left", fling(-150, 0, 10));
		assertEquals("down", fling(0, 150, 10));
		// too short, then too slow
		assertEquals("", fling(-95, 0, 10));
		// A step of 0.8 px makes 188 moves over 1890 ms, about 79 px per second, which is too slow
		// to count.
		assertEquals("", fling(-150, 0, 0.8f));
	}

	/** Moves a finger by (dx, dy) in steps of at most `speed` pixels every 10 ms. */
	private String fling(float dx, float dy, float speed) {
		final List<String> swipes = new ArrayList<>();
		SwipeListener listener = new SwipeListener(RuntimeEnvironment.getApplication()) {
			@Override
			public void onSwipeLeft() {
				swipes.add("left");
			}

			@Override
			public void onSwipeRight() {
				swipes.add("right");
			}

			@Override
			public void onSwipeUp() {
				swipes.add("up");
			}

			@Override
			public void onSwipeDown() {
				swipes.add("down");
			}
		};
		long down = SystemClock.uptimeMillis();
		// The step count comes from the longer axis, so no single move exceeds speed on either
		// axis.
		int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / speed);
		listener.onTouch(null, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 200, 0));
		for (int i = 1; i <= steps; i++) {
			listener.onTouch(null, MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 200 + dx * i / steps, 200 + dy * i / steps, 0));
		}
		listener.onTouch(null, MotionEvent.obtain(down, down + 10 * steps + 10, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
		// An empty string means no swipe fired. Two names would mean more than one callback ran.
		return String.join(",", swipes);
	}
}
