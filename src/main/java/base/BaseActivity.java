/*
 * Shared helpers for the game's screens: opening another activity, playing one raw sound through a
 * MediaPlayer, scheduling a delayed return to MainActivity, and detaching drawables from a view
 * tree. The handler and the player are the state that onDestroy cleans up. Set timeout before
 * calling startTimeout, because its value is read when the callback is posted.
 */
package base;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import gr.symevio.crqgr.MainActivity;

/**
 * The screens' base: opens other screens; a screen can play a sound and, after {@code timeout}
 * milliseconds, take the player back to the running game.
 */
public class BaseActivity extends Activity {

	/**
	 * Delay in milliseconds. A change made after startTimeout does not move a return that is
	 * already scheduled.
	 */
	protected int timeout;
	private MediaPlayer player;
	private final Handler handler = new Handler();

	public void openActivity(Class<?> activityClass) {
		startActivity(new Intent(this, activityClass));
	}

	public void playAudio(int soundId) {
		player = MediaPlayer.create(this, soundId);
		player.start();
	}

	/**
	 * The intent reaches the running MainActivity, whose onNewIntent starts a new game.
	 */
	public void startTimeout() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(BaseActivity.this, MainActivity.class));
				// finish removes this screen, so Back from the game does not come back to it.
				finish();
			}
		}, timeout);
	}

	/**
	 * Detaches the drawables of the view and of its children.
	 */
	public void releaseView(View v) {
		if (v.getBackground() != null)
			v.getBackground().setCallback(null);
		if (v instanceof ImageView)
			((ImageView) v).setImageDrawable(null);
		if (v instanceof ViewGroup) {
			// Recurses depth-first, so every descendant is visited, not just the direct children.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				releaseView(((ViewGroup) v).getChildAt(i));
		}
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback, so a destroyed screen never starts
		// MainActivity later.
		handler.removeCallbacksAndMessages(null);
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
