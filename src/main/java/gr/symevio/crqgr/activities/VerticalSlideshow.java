package gr.symevio.crqgr.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import base.BaseActivity;
import gr.symevio.crqgr.R;

/**
 * Vertical slideshow activity.
 */
public class VerticalSlideshow extends BaseActivity {
	/**
	 * Scrolling view that contains all buttons.
	 */
	private ScrollView scrollView;
	/**
	 * Layout that contains all buttons.
	 */
	private LinearLayout container;
	/**
	 * Screen area to display messages.
	 */
	private TextView messageView;

	/**
	 * Vertical scroll limit in pixels.
	 */
	private int scrollLimit;
	/**
	 * Current scroll offset in pixels.
	 */
	private int scrollOffset = 0;
	/**
	 * Used to automatically scroll pictures.
	 */
	private Timer scrollTimer = null;
	/**
	 * Each Timer runs its tasks on its own background thread. View work therefore goes through
	 * runOnUiThread or the handler.
	 */
	private TimerTask scrollTask;

	/**
	 * False from the start of the enlarge animation until the scale-in animation ends, which
	 * blocks a second selection during the effect.
	 */
	private boolean clickable = true;
	/**
	 * Used to automatically resume scrolling.
	 */
	private Timer selectTimer = null;
	private TimerTask selectResumeTask;

	/**
	 * Used to animate the selected image.
	 */
	private TimerTask animationTask;

	/**
	 * Used to schedule the scale-back animation of the selected button.
	 */
	private Timer blinkTimer = null;

	/**
	 * Currently selected button.
	 */
	private Button selectedButton = null;

	/**
	 * Button labels.
	 */
	private String[] labels = { "Seal" };

	/**
	 * Drawable names of the button images.
	 */
	private String[] imageNames = { "seal" };

	/**
	 * Starts the scale-back animation of the selected button on the UI thread.
	 */
	private Handler handler = new Handler() {
		// Created on the thread that constructs the activity, so messages are handled on the UI
		// thread. The message content is ignored.
		@Override
		public void handleMessage(Message msg) {
			// selectedButton is non-null here, because a blink is only scheduled after a clicked
			// button finishes its scale-out.
			if (selectedButton.isSelected()) {
				selectedButton.startAnimation(createScaleInAnimation(500));
			}
		}
	};

	/**
	 * Add a centered bold title to the container, full width and wrapping
	 * its content in height.
	 */
	private void addTitle() {
		// add a title
		TextView title = new TextView(getApplicationContext());
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setText(getString(R.string.slides_description));
		title.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		title.setTextColor(Color.BLACK);
		title.setTypeface(title.getTypeface(), Typeface.BOLD);
		title.setTextSize(22);
		container.addView(title);
	}

	/**
	 * Cancel a non-null timer task.
	 * 
	 * @param task
	 *            Timer task to cancel
	 */
	private void cancelTask(TimerTask task) {
		if (task != null) {
			task.cancel();
		}
	}

	/**
	 * Cancel a non-null timer.
	 * 
	 * @param timer
	 *            Timer to cancel
	 */
	private void cancelTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Fit vertical scrolling range onto the part of the container's measured height that lies
	 * below the visible scroll area.
	 */
	public void updateScrollLimit() {
		// The measured height is only valid after layout, which is why this is called from the
		// global layout listener.
		scrollLimit = container.getMeasuredHeight() - scrollView.getHeight();
	}

	/**
	 * Scroll 1 pixel.
	 */
	public void scrollStep() {
		// Starts from the view's actual position, so a manual scroll by the user is continued from
		// where it left off.
		scrollOffset = scrollView.getScrollY() + 1;
		// After running into limit, scroll back to top
		if (scrollOffset >= scrollLimit) {
			// Example: with scrollLimit 800, position 799 steps to 800 and resets to 0.
			scrollOffset = 0;
		}
		scrollView.scrollTo(0, scrollOffset);
	}

	/**
	 * Create the scaling animation to display the original button image.
	 * 
	 * @param duration
	 *            Duration of the animation in milliseconds
	 */
	public Animation createScaleInAnimation(int duration) {
		// Scales from 1.2 back to 1.0 around the centre, reversing the scale-out. fillAfter keeps
		// the final scale after the animation ends.
		Animation a = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		a.setDuration(duration);
		a.setFillAfter(true);
		a.setInterpolator(new AccelerateInterpolator());
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
                messageView.setText("");
				clickable = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
		return a;
	}

	/**
	 * Create the scaling animation that enlarges the selected button.
	 */
	public Animation createScaleOutAnimation() {
		// Enlarges from 1.0 to 1.2 over 500 ms. When it ends, the scale-back is scheduled 750 ms
		// later.
		Animation a = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		a.setDuration(500);
		a.setFillAfter(true);
		a.setInterpolator(new AccelerateInterpolator());
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// add the "blinking" effect
				if (blinkTimer != null) {
					blinkTimer.cancel();
					blinkTimer = null;
				}
				// A fresh timer each time, because a cancelled Timer cannot schedule again.
				blinkTimer = new Timer();

				if (animationTask != null) {
					animationTask.cancel();
					animationTask = null;
				}
				animationTask = new TimerTask() {
					@Override
					public void run() {
						// This runs on the timer thread, so the animation is started through the
						// handler.
						handler.sendEmptyMessage(0);
					}
				};
				blinkTimer.schedule(animationTask, 750);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
				// The tag is the button's index into labels, set in addButtons.
				messageView.setText(labels[(Integer) selectedButton.getTag()]);
				clickable = false;
			}
		});
		return a;
	}

	/**
	 * Start a TimerTask that scrolls the current view by one pixel.
	 */
	public synchronized void startAutoScroll() {
		// Only starts when no timer exists and the activity is not finishing. stopAutoScroll nulls
		// the timer so scrolling can restart. One pixel every 30 ms is about 33 pixels per second.
		// Synchronized, because the resume task calls it on its timer thread.
		if (scrollTimer == null && !isFinishing()) {
			scrollTimer = new Timer();

			final Runnable scroller = new Runnable() {
				@Override
				public void run() {
					scrollStep();
				}
			};

			cancelTask(scrollTask);
			scrollTask = new TimerTask() {
				@Override
				public void run() {
					// scrollStep touches views, so it must run on the UI thread.
					runOnUiThread(scroller);
				}
			};

			scrollTimer.schedule(scrollTask, 30, 30);
		}
	}

	/**
	 * Stop the current timer used for automatic scrolling.
	 */
	public synchronized void stopAutoScroll() {
		if (scrollTimer != null) {
			// Cancelling the Timer also discards its scheduled scrollTask.
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slides);
		scrollView = (ScrollView) this.findViewById(R.id.vslideshow_scrollview);
		container = (LinearLayout) findViewById(R.id.vslideshow_container);
		messageView = (TextView) findViewById(R.id.message_view);

		addTitle();
		addButtons();

		ViewTreeObserver viewTreeObserver = container.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Removes itself so the limit is measured and scrolling started only once.
						// Later layout passes do not restart them.
						container.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						updateScrollLimit();
						startAutoScroll();
					}
				});
		playAudio(R.raw.ghostintheshell);
	}

	@Override
	public void onDestroy() {
		// Every task and timer is cancelled and cleared so none fires after the activity is gone.
		cancelTask(selectResumeTask);
		cancelTask(scrollTask);
		cancelTask(animationTask);
		stopAutoScroll();
		cancelTimer(selectTimer);
		cancelTimer(blinkTimer);
		selectResumeTask = null;
		scrollTask = null;
		animationTask = null;
		selectTimer = null;
		blinkTimer = null;
		super.onDestroy();
		super.releaseView(findViewById(R.id.vertical_title));

	}

	@Override
	public void onPause() {
		super.onPause();
		// Any pause ends the activity, so no slideshow state survives leaving it.
		finish();
	}

	/**
	 * Add image buttons to the layout container.
	 */
	public void addButtons() {
		// One button per image name. The index i is both the tag and the labels index, so labels
		// must be at least as long as imageNames.
		for (int i = 0; i < imageNames.length; i++) {
			Button newButton = new Button(this);
			// getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
			// Resources.NotFoundException.
			int identifier = getResources().getIdentifier(imageNames[i],
					"drawable", getPackageName());
			newButton.setBackgroundDrawable(getResources().getDrawable(identifier));
			newButton.setTag(i);
			newButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clickable) {
						// Dropping the pending resume means scrolling restarts 1500 ms after the
						// latest click, not an earlier one.
						if (selectTimer != null) {
							selectTimer.cancel();
							selectTimer = null;
						}

						selectedButton = (Button) v;
						VerticalSlideshow.this.stopAutoScroll();
						selectedButton
								.startAnimation(VerticalSlideshow.this.createScaleOutAnimation());
						// The handler only runs the scale-back while the button is selected.
						selectedButton.setSelected(true);

						selectTimer = new Timer();

						if (selectResumeTask != null) {
							selectResumeTask.cancel();
							selectResumeTask = null;
						}

						selectResumeTask = new TimerTask() {
							@Override
							public void run() {
								// Runs on the timer thread. startAutoScroll only schedules work,
								// and the scrolling itself is posted to the UI thread.
								startAutoScroll();
							}
						};

						selectTimer.schedule(selectResumeTask, 1500);
					}
				}

			});
			// Fixed size of 256 by 156 pixels, independent of the image.
			newButton.setLayoutParams(new LinearLayout.LayoutParams(256, 156));
			container.addView(newButton);
		}
	}
}
