/*
 * Runs a quiz game screen. loadLevel looks up the current level's record through a shuffled
 * question number and fills the main text and four answer buttons, then showScreen switches to the
 * record's screen type, which sets how the answer is given: a clickable link, a button tap, typed
 * digits, a dragged image or several presses. A correct answer calls advanceLevel, which raises
 * currentLevel and then opens the win screen or reloads the next level through the continue
 * button, a left swipe or a 4 second timer. Each wrong answer costs one of three lives, and at
 * zero the lose screen opens. Level, lives and the music player live in MyApplication, and music,
 * sound and ad settings follow shared preferences.
 */
package gr.symevio.crqgr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util2.AppRater;
import app.util2.SwipeListener;
import app.util2.TypefaceCache;

import gr.symevio.crqgr.activities.LoseScreen;
import gr.symevio.crqgr.activities.PrefsActivity;
import gr.symevio.crqgr.activities.VerticalSlideshow;
import gr.symevio.crqgr.activities.WinScreen;
import gr.symevio.crqgr.utils.AutoResizeTextButton;
import gr.symevio.crqgr.utils.AutoResizeTextView;

import adview.BannerAd;

import interstitial.InterstitialAd;

import base.BaseActivity;

import ads.AdLoader;

import data.LevelQuestion;
import data.LevelRecord;

/**
 * One activity instance holds the question state. expectedAnswer, screenType, typedAnswer and
 * continuedLevel are plain fields read by the inner listener classes, so every listener sees the
 * values the most recent loadLevel or click left there.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements OnSharedPreferenceChangeListener {
	
	ImageButton musicButton=null;
	ImageButton soundButton=null;
	ImageButton continueButton=null;
	/**
	 * The four answer buttons. The listeners compare getButtonValue, not the displayed text, with
	 * expectedAnswer, and loadLevel re-enables them and colours them blue for each level.
	 */
	AutoResizeTextButton answerButton1=null;
	AutoResizeTextButton answerButton2=null;
	AutoResizeTextButton answerButton3=null;
	AutoResizeTextButton answerButton4=null;
	
	/**
	 * The tips overlay is inflated once from a ViewStub in onCreate. Any touch on it hides it, and
	 * the menu's default branch shows it again with the next tip.
	 */
	View overlayView=null;
	
	private EditText answerInput=null;
	/**
	 * Set only while a type 6 (typed digits) screen is active, and reset to null by
	 * resetInputState.
	 */
	private DigitsKeyListener digitsListener=null;

	/**
	 * Created once in onCreate. Types 8 and 10 replace them on the buttons with
	 * LetterButtonListeners, and setButtonListeners puts them back when the next level clears
	 * those types.
	 */
	private AnswerButtonListener answerListener1;
	private AnswerButtonListener answerListener2;
	private AnswerButtonListener answerListener3;
	private AnswerButtonListener answerListener4;
	
	private BannerAd bannerAd;
	private InterstitialAd interstitialAd;
	
	AutoResizeTextView mainTextView=null;
	/**
	 * Posts the delayed win, lose and continue runnables. onDestroy removes all pending callbacks
	 * before it nulls this field.
	 */
	private Handler handler;
	private Animation fadeOutAnimation;
	private Animation fadeInAnimation;
	private Animation slideInAnimation;
	AutoResizeTextView hintView=null;
	/**
	 * Index into application.quoteNumbers for the next tip. It wraps modulo
	 * application.quoteCount.
	 */
	int slideIndex=0;
	TextView headerText=null;
	
	/**
	 * Set from the record in loadLevel, or replaced by showLevelButtons for type 3. Every answer
	 * path compares input with it, and showDraggableImage also uses it as the clear button's
	 * label.
	 */
	String expectedAnswer=null;
	/**
	 * Shown in the in-layout toast when a level is solved, unless it is the empty string.
	 */
	String infoText=null;
	MyApplication application=null;
	private String titleText;
	/**
	 * This is the level the player last continued to. The swipe handler and ReturnToLevelRunnable
	 * compare it with currentLevel to tell whether continue has already been used.
	 */
	private int continuedLevel=1;
	/**
	 * Holds -1 until the first showScreen. loadLevel calls clearTextMovement while this still
	 * holds the previous level's type, so that type's set-up can be undone before the new one is
	 * applied.
	 */
	int screenType=-1;	
	private Drawable[] buttonBackgrounds;
	/**
	 * One reusable Toast. restartLevel changes its text and shows it when no lives remain.
	 */
	private Toast lostToast;
	/**
	 * Kept so resetInputState can detach the same watcher that showInputMode attached.
	 */
	private TextWatcher answerWatcher=null;	
	
	/**
	 * An in-layout panel that shows infoText. showToast and hideToast fade it in and out instead
	 * of using a system Toast.
	 */
	private LinearLayout toastLayout;
	private TextView toastText;
	TextView measureViewA;
	TextView measureViewB;
	
	/**
	 * Read from preferences in onCreate and again on every preference change. The banner is loaded
	 * only in onCreate, so a change takes effect on the next launch.
	 */
	boolean bannerDisabled=false;
	boolean interstitialDisabled=false;
	/**
	 * A value of -1 means no position has been recorded yet. The first touch on a type 7 image
	 * stores its original position, and every later reset moves the image back there. Nothing in
	 * this class sets the value back to -1.
	 */
	float savedX=-1;
	float savedY=-1;
	 
	 /**
	  * Presses collected by the LetterButtonListeners. It is an activity field, so all four
	  * buttons add to the same string. It returns to "" on a full match or on a wrong press.
	  */
	 private String typedAnswer="";


	/**
	 * mainText must have at least three '|'-separated parts. For "Tap |here| now", "Tap " and "
	 * now" stay plain and "here" becomes a link that calls advanceLevel. With fewer parts,
	 * indexing mainTextSplit throws ArrayIndexOutOfBoundsException. Any parts after the third are
	 * dropped.
	 */
	private void showLinkedText(String mainText) {
		String[] mainTextSplit=mainText.split("\\|");
		String firstPart=mainTextSplit[0];
		String secondPart=mainTextSplit[1];
		String thirdPart=mainTextSplit[2];
		
		TextView tv=mainTextView;
		SpannableString spannableString=makeClickableSpan(secondPart);
		
		tv.setText(firstPart);
		tv.append(spannableString);
		tv.append(thirdPart);
		// Without LinkMovementMethod the span gets no clicks. clearTextMovement removes it again
		// for type 1.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	@SuppressLint("NewApi")
	private boolean checkFirstRun() {
	    final String PREF_VERSION_CODE_KEY = "lastRunVersionCode";
	    
	    // Private, activity-level preferences. The version code lives here, while the first-run
	    // flag lives in the default preferences.
	    SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	      
	    try {
			// If the package's own info cannot be found, the exception is printed and the version
			// check is skipped, while the tip and the first-run handling still run.
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);

			// Get saved version code
		    long savedVersionCode = settings.getLong(PREF_VERSION_CODE_KEY, 0);

		    // Check for first run or upgrade
		    if (savedVersionCode <pi.versionCode) {
            	SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            	// Clearing the flag here makes the check below treat the launch as a first run, so
            	// the warning dialog appears again after each upgrade. The rating state is also
            	// reset.
            	editor.putBoolean(getString(R.string.first_run), false);
	            editor.commit();
                AppRater.resetRatingState(this);

		        SharedPreferences.Editor editorShare = settings.edit();
		        editorShare.putLong(PREF_VERSION_CODE_KEY, pi.versionCode);
		        editorShare.commit();
		    } 
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	
	    // Fills the tips overlay with the next tip on every launch, whatever the version check
	    // found.
	    showNextSlide();

		boolean previouslyStarted = defaultSharedPreferences.getBoolean(getString(R.string.first_run), false);
		if(!previouslyStarted) {
            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            // The flag is committed before the dialog is shown, so the dialog appears once per
            // install or version.
            edit.putBoolean(getString(R.string.first_run), true);
            edit.commit();
            showWarningDialog();
		}
		
		return previouslyStarted;
	}
	
	/**
	 * Resets the shared level, lives and continuedLevel, so the swipe and ReturnToLevelRunnable
	 * comparisons restart from level 1.
	 */
	private void resetGame(boolean resetScreen) {
		application.currentLevel=1;
		application.lives=3;
		continuedLevel=1;
		application.sortNumbers();
		
		// Without resetScreen only the counters are reset. The callers open another screen
		// afterwards.
		if(resetScreen) {
			// updateLives makes a heart visible for each life lost, so hiding all three shows full
			// lives again before level 1 reloads.
			findViewById(R.id.heart1).setVisibility(View.INVISIBLE);
			findViewById(R.id.heart2).setVisibility(View.INVISIBLE);
			findViewById(R.id.heart3).setVisibility(View.INVISIBLE);
			restartLevel();
		}
	}
	
	/**
	 * Called by clearTextMovement for types 5 and 9. It hides the main picture and drops its
	 * drawable.
	 */
	private void clearMainImage() {
		ImageView mainPicView=(ImageView)findViewById(R.id.mainPic);
		mainPicView.setVisibility(View.GONE);
		clearImage(mainPicView);
	}

	/**
	 * The positive button has no listener, so it only dismisses the dialog.
	 */
	private void showWarningDialog() {
		new AlertDialog.Builder(this)
		.setTitle(getText(R.string.warningtitle))
		.setMessage(getText(R.string.warning))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(getText(R.string.warnok), null)
		.show();
	}	
	
	/**
	 * If the layout has no toast views, the value is not shown and only a message is printed.
	 */
	private void showToast(String value) {
		if(toastText!=null && toastLayout!=null) {
			toastText.setText(value);
			toastLayout.setVisibility(View.VISIBLE);
			toastLayout.startAnimation(fadeInAnimation);
			System.out.println("show toast is not null");
		}
		else {
			System.out.println("cannot show toast is null");
		}
	}
	
	private void showNextSlide() {
		// The shuffled quote number becomes the repository key. For example, entry 12 looks up
		// "12".
		Integer val=application.quoteNumbers.get(slideIndex);
		String quoteNumStr=val.toString();
		LevelQuestion levelQuestion=application.getRepository().getQuote(quoteNumStr);		
		hintView.setText(levelQuestion.getText());
		
		overlayView.startAnimation(fadeInAnimation);
		// The slide index wraps, so tips cycle through quoteCount entries in shuffled order.
		slideIndex=(slideIndex+1)%application.quoteCount;
	}	
	/**
	 * Registers this activity for preference changes and copies the music and sound flags into the
	 * application. The false defaults only matter when setDefaultValues in onCreate has not
	 * written the XML defaults. When music is on, a player is created if none exists and then
	 * started.
	 */
	private void applySettings() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		
		boolean musicEnabled = sharedPrefs.getBoolean(getString(R.string.music_key), 
                false);
		boolean soundsEnabled = sharedPrefs.getBoolean(getString(R.string.sounds_key), 
                false);
		application.setSoundEnabled(soundsEnabled);
		if(!musicEnabled) {
			application.setMusicEnabled(false);
			
		} else {
			application.setMusicEnabled(true);
			if(application.mediaPlayer==null) {
				startMusic();
			}
			application.mediaPlayer.start();		
		}		
		
		updateMusicIcon(musicButton);					
		updateSoundIcon(soundButton);		
	}
	
	/**
	 * Walks the view tree depth first. It detaches every background drawable's callback to its
	 * view and then empties each group. Children are removed only after the loop, so the child
	 * indices stay valid while it recurses. onDestroy runs it on the root view.
	 */
	private void releaseViewTree(View v) {
		if (v.getBackground() != null)
			v.getBackground().setCallback(null);

		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				releaseViewTree(((ViewGroup) v).getChildAt(i));
			((ViewGroup) v).removeAllViews();
		}
	}
	
	/**
	 * Undoes a type 7 screen. It hides the clear button, moves the image back to its recorded
	 * position, removes its drag listener and puts the main text in front again, because
	 * showDraggableImage had brought the image to the front.
	 */
	private void resetImageView() {
		ImageView mainPicView=(ImageView)findViewById(R.id.mainPic);
		
		Button clearButton=(Button)findViewById(R.id.clear_button);
		clearButton.setVisibility(View.GONE);	
		if(savedX!=-1) {
			mainPicView.setX(savedX);
		}
		if(savedY!=-1) {
			mainPicView.setY(savedY);		
		}			
		mainPicView.setVisibility(View.GONE);
		mainPicView.setOnTouchListener(null);
		mainTextView.bringToFront();				
		mainTextView.invalidate();
		mainPicView.invalidate();
		clearImage(mainPicView);
	}	
	
	/**
	 * Undoes a type 6 screen. The watcher is removed before setText(""), so clearing the field
	 * does not reach afterTextChanged. The four buttons become visible again.
	 */
	private void resetInputState() {
		ImageView mainPicView=(ImageView)findViewById(R.id.mainPic);
		mainPicView.setVisibility(View.GONE);	
		clearImage(mainPicView);
		answerInput.setVisibility(View.GONE);
		answerButton1.setVisibility(View.VISIBLE);
		answerButton2.setVisibility(View.VISIBLE);
		answerButton3.setVisibility(View.VISIBLE);
		answerButton4.setVisibility(View.VISIBLE);
		answerInput.removeTextChangedListener(answerWatcher);
		answerInput.setKeyListener(null);
		answerInput.setText("");
		digitsListener=null;
		answerWatcher=null;		
	}
	
	/**
	 * Wraps the whole word in one span whose click calls advanceLevel. The underline is turned
	 * off, so the link does not stand out from the plain text.
	 */
	private SpannableString makeClickableSpan(String word) {
		final String linkedText=word;
		SpannableString spannableString = new SpannableString(linkedText);
		ClickableSpan clickableSpan = new ClickableSpan() {
		    private String text=linkedText;
		    @Override
		    public void onClick(View textView) {
		       advanceLevel();
		    }
		    @Override
		    public void updateDrawState(TextPaint ds) {
		        ds.setUnderlineText(false);
		    }
		};		
		spannableString.setSpan(clickableSpan, 0, linkedText.length(), 0);
		return spannableString;
	}
	
	/**
	 * Stops further answers during the delay before the next level or the lose screen. loadLevel
	 * enables the buttons again.
	 */
	private void disableAnswerButtons() {
		answerButton1.setEnabled(false);
		answerButton2.setEnabled(false);
		answerButton3.setEnabled(false);
		answerButton4.setEnabled(false);
	}
	
	/**
	 * Sets up a type 6 screen. It shows the picture, hides the four buttons and opens a
	 * digits-only field with the soft keyboard. A watcher then checks each edit against
	 * expectedAnswer.
	 */
	private void showInputMode(String baseName) {
		ImageView mainPicView=(ImageView)findViewById(R.id.mainPic);
		clearImage(mainPicView);
		// The resource name is built from baseName. For example, "12" gives "q12i0". If no such
		// drawable exists, getIdentifier returns 0 and getDrawable throws
		// Resources.NotFoundException.
		mainPicView.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("q"+baseName+"i0", "drawable", getPackageName())));
		
		mainPicView.setVisibility(View.VISIBLE);
		
		//hide all four buttons and show the input
		answerButton1.setVisibility(View.GONE);
		answerButton2.setVisibility(View.GONE);
		answerButton3.setVisibility(View.GONE);
		answerButton4.setVisibility(View.GONE);
		answerInput.setVisibility(View.VISIBLE);
		digitsListener=new DigitsKeyListener();
		answerInput.setKeyListener(digitsListener);
		answerInput.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(answerInput, InputMethodManager.SHOW_IMPLICIT);
		
		// The answer is captured when the screen is set up, so later changes to expectedAnswer do
		// not reach this watcher.
		final String answer=expectedAnswer;
		answerWatcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String enteredText=s.toString();
				// Only an exact match solves the level. The keyboard and the field are hidden
				// before advanceLevel runs.
				if(answer.equals(enteredText)) {
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);							
					answerInput.setVisibility(View.GONE);						
					advanceLevel();					
				} else 
					if(!answer.startsWith(enteredText)) {
						// wrong digit: lose a life and drop it again
						loseLife();
						int len=enteredText.length();
						answerInput.setText(enteredText.substring(0, len-1));
						answerInput.setSelection(len - 1);
					}
			}
		};
		
		answerInput.addTextChangedListener(answerWatcher);	
	}


	/**
	 * Clears the text so the next showToast starts from an empty panel.
	 */
	private void hideToast() {
		if( toastText!=null &&  toastLayout!=null) {
			toastLayout.startAnimation(fadeOutAnimation);
			toastLayout.setVisibility(View.GONE);
			toastText.setText("");
		}else {
			System.out.println("cannot hide toast is null");	
		}
	}	
	
	/**
	 * sound is a SoundPool sound ID: 1 is played on a correct answer or step, 2 on a lost life and
	 * 3 when a level loads. It plays only when the pool reports its sounds are loaded and sound
	 * effects are enabled, once, with priority 1 and normal rate.
	 */
	public void playSound(int sound) {
		AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if(application.isSoundsLoaded() && application.isSoundEnabled()) {
			application.getSoundPool().play(sound, streamVolumeMax, streamVolumeMax, 1, 0, 1f);		
		}
	}	
	
	/**
	 * Detaches the background's callback and removes the image drawable, so the view no longer
	 * references the previous picture.
	 */
	public void clearImage(ImageView image) {
		if (image.getBackground() != null)
			image.getBackground().setCallback(null);
			
		image.setImageDrawable(null);	
	}


	/**
	 * Called by clearTextMovement for types 4, 5 and 8 to hide and empty the four piece views.
	 */
	public void clearPieceImages() {
		ImageView firstPiece=(ImageView)findViewById(R.id.firstPiece);
		ImageView secondPiece=(ImageView)findViewById(R.id.secondPiece);
		ImageView thirdPiece=(ImageView)findViewById(R.id.thirdPiece);
		ImageView fourthPiece=(ImageView)findViewById(R.id.fourthPiece);
		firstPiece.setVisibility(View.GONE);
		secondPiece.setVisibility(View.GONE);
		thirdPiece.setVisibility(View.GONE);
		fourthPiece.setVisibility(View.GONE);
		clearImage(firstPiece);
		clearImage(secondPiece);
		clearImage(thirdPiece);
		clearImage(fourthPiece);
	}


	/**
	 * Preferences store the sizes as strings. The defaults are "23" for the main text and "12" for
	 * the buttons.
	 */
	public void loadTextSizes() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean customTextSizes = sharedPrefs.getBoolean(getString(R.string.custom_text_sizes), false);
		String mainText = sharedPrefs.getString(getString(R.string.maintextsize_key), "23");
		String button = sharedPrefs.getString(getString(R.string.buttontextsize_key), "12");
		
		applyTextSizes(customTextSizes, mainText, button);
	}
			

	/**
	 * Does nothing if any of the five views is null. Custom sizes have their unit suffix stripped:
	 * "dip" goes before "dp", so "12dip" becomes "12" and not "12i". A value that is not a number
	 * throws NumberFormatException. Otherwise the dimensions in pixels are divided by the density.
	 * For example, 36px at density 2 gives 18, which setTextSize takes as sp.
	 */
	public void applyTextSizes(boolean customTextSizes,String mainText, String button) {
		if(answerButton1!=null && answerButton2 != null && answerButton3 != null && answerButton4 != null && mainTextView!=null) {
			if(customTextSizes) {
				String mainTextSize=mainText.replace("dip", "").replace("px", "").replace("dp", "").replace("sp", "");
				String buttonTextSize=button.replace("dip", "").replace("px", "").replace("dp", "").replace("sp", "");
				answerButton1.setTextSize(Float.parseFloat(buttonTextSize));
				answerButton2.setTextSize(Float.parseFloat(buttonTextSize));
				answerButton3.setTextSize(Float.parseFloat(buttonTextSize));
				answerButton4.setTextSize(Float.parseFloat(buttonTextSize));
				mainTextView.setTextSize(Float.parseFloat(mainTextSize));
			} else {				
				float density = getResources().getDisplayMetrics().density;			
				float smallTextSize=getResources().getDimension(R.dimen.options_text_size)/density;
				float largeTextSize=getResources().getDimension(R.dimen.question_text_size)/density;
				
				answerButton1.setTextSize(smallTextSize);
				answerButton2.setTextSize(smallTextSize);
				answerButton3.setTextSize(smallTextSize);
				answerButton4.setTextSize(smallTextSize);
				mainTextView.setTextSize(largeTextSize);			
			}
		}
	}

	/**
	 * Type 9: shows only the main picture q<baseName>i0.
	 */
	public void showImage(String baseName) {
		ImageView mainPicView=(ImageView)findViewById(R.id.mainPic);
		clearImage(mainPicView);
		mainPicView.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("q"+baseName+"i0", "drawable", getPackageName())));
		mainPicView.setVisibility(View.VISIBLE);
	}


	/**
	 * Type 5: shows the main picture together with its four pieces.
	 */
	public void showImageAndPieces(String baseName) {
		ImageView mainPicView=(ImageView)findViewById(R.id.mainPic);
		clearImage(mainPicView);
		mainPicView.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("q"+baseName+"i0", "drawable", getPackageName())));
		mainPicView.setVisibility(View.VISIBLE);
		
		showPieceImages(baseName);
	}

	/**
	 * Releases the player and sets it to null, so startMusic and onResume know they must create a
	 * new one.
	 */
	public void stopMusic() {
		if(application.mediaPlayer!=null) {
			application.mediaPlayer.stop();
			application.mediaPlayer.release();
			application.mediaPlayer=null;			
		}
	}	


	/**
	 * Also updates the continue button's system click sound. The answer buttons keep system sounds
	 * off, because the game plays its own.
	 */
	public void toggleSoundEffects() {		
		boolean soundEffectsOn=application.isSoundEnabled();
		soundEffectsOn=!soundEffectsOn;
		application.setSoundEnabled(soundEffectsOn);
		continueButton.setSoundEffectsEnabled(soundEffectsOn);		
	}

	/**
	 * Needs application.mediaPlayer to be non-null, otherwise pause or start throws
	 * NullPointerException. Only the application's flag changes here. The stored preference does
	 * not.
	 */
	public void toggleMusic() {
		boolean musicOn=application.isMusicEnabled();
		
		if(musicOn) {
			application.mediaPlayer.pause();
			musicOn=false;
		}
		else {
			application.mediaPlayer.start();	
			musicOn=true;
		}
		application.setMusicEnabled(musicOn);
	}		

	/**
	 * A null button is ignored. The icon follows the application's flag, not the preference.
	 */
	public void updateMusicIcon(ImageButton musicButton) {
		boolean musicOn=application.isMusicEnabled();
		if(!musicOn) {
			if(musicButton != null)
				musicButton.setImageDrawable(getResources().getDrawable(R.drawable.musicoff));
		} else {
			if(musicButton != null)
				musicButton.setImageDrawable(getResources().getDrawable(R.drawable.musicon));
		}
	}	

	public void updateSoundIcon(ImageButton soundButton) {
		boolean soundEffectsAreOn=application.isSoundEnabled();
		if(!soundEffectsAreOn) {
			if(soundButton != null)
				soundButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode));
		} else {
			if(soundButton != null)
				soundButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode_off));
		}
	}

	/**
	 * Puts back the AnswerButtonListeners after types 8 or 10 replaced them.
	 */
	public void setButtonListeners() {		
		answerButton1.setOnClickListener(answerListener1);
		answerButton2.setOnClickListener(answerListener2);
		answerButton3.setOnClickListener(answerListener3);
		answerButton4.setOnClickListener(answerListener4);
	}

	/**
	 * Runs with the previous level's screenType. Case 5 falls through into 9, clearing the pieces
	 * and then the main image. Case 8 falls through into 10, clearing the pieces and then
	 * restoring the answer listeners. Types 3 and unknown types need no undoing.
	 */
	public void clearTextMovement() {
		//undo what the previous screen type set up
		switch (screenType) {
		case 1:
			mainTextView.setMovementMethod(null);
			break;
		case 2:
		case 11:
			headerText.setMovementMethod(null);
			break;
		case 4: 
			clearPieceImages();
			break;
		case 5:
			clearPieceImages();
		case 9:
			clearMainImage();
			break;
		case 6: 
			resetInputState();
			break;
		case 7:
			resetImageView();
			break;
		case 8:
			clearPieceImages();
		case 10:
			setButtonListeners();
			break;
		default: break;
		}
	}

	public void showLevelButtons() {
		// Type 3 replaces the record's options and expectedAnswer with numbers taken from
		// currentLevel.
		headerText.setText(titleText + " ? ");
		
		// The correct option is always currentLevel, placed on button 1. For example, level 4 shows 4,
		// 7, 6 and 9, and the answer is 4.
		answerButton1.setButtonText(""+application.currentLevel,""+application.currentLevel);
		answerButton2.setButtonText(""+(application.currentLevel+3),""+(application.currentLevel+3));
		answerButton3.setButtonText(""+(application.currentLevel+2),""+(application.currentLevel+2));
		answerButton4.setButtonText(""+(application.currentLevel+5),""+(application.currentLevel+5));
		
		expectedAnswer=""+application.currentLevel;
	}
	/**
	 * Every loss plays sound 2 and updates the hearts. At zero the buttons are disabled, and after
	 * 1 second the counters reset and the lose screen opens.
	 */
	public void loseLife() {
		// Lives start at 3 in resetGame, and the game is lost when they reach 0.
		application.lives--;				
		updateLives();
		playSound(2);
		
		if(application.lives==0) {
			disableAnswerButtons();
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					resetGame(false);
					openActivity(LoseScreen.class);				
				}
			}, 1000);
		}
	}

	/**
	 * Stores the type first, so the next loadLevel can undo this screen. Type 8 shows the pieces
	 * with exact-match letter listeners. Type 10 switches only to swap-tolerant listeners. Any
	 * other number leaves the record's text and options as loadLevel set them.
	 */
	public void showScreen(int screenType,String mainText,String baseName) {
		this.screenType=screenType;
		switch (screenType) {
		case 1:
			showLinkedText(mainText);
			break;
		case 2:
			showLevelInfo();
			break;
		case 3:
			showLevelButtons();
			break;
		case 4:
			showPieceImages(baseName);
			break;
		case 5:
			showImageAndPieces(baseName);
			break;
		case 6:
			showInputMode(baseName);
			break;
		case 7:
			showDraggableImage(baseName);
			break;
		case 8:
			showPieceImages(baseName);
			setAnswerModeListeners(1);
			break;
		case 10:
			setAnswerModeListeners(0);
			break;
		case 9:			
			showImage(baseName);
			break;
		case 11:
			showLevelHeader();
			break;
		default:
			break;
		}
	}

	/**
	 * shows all 4 pieces of an image
	 */	
	public void showPieceImages(String baseName) {
		// Loads pieces q<baseName>i1 to i4. For example, "7" gives q7i1 to q7i4. Old drawables are
		// cleared first.
		ImageView firstPiece=(ImageView)findViewById(R.id.firstPiece);
		ImageView secondPiece=(ImageView)findViewById(R.id.secondPiece);
		ImageView thirdPiece=(ImageView)findViewById(R.id.thirdPiece);
		ImageView fourthPiece=(ImageView)findViewById(R.id.fourthPiece);
		clearImage(firstPiece);
		clearImage(secondPiece);
		clearImage(thirdPiece);
		clearImage(fourthPiece);
		firstPiece.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("q"+baseName+"i1", "drawable", getPackageName())));
		secondPiece.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("q"+baseName+"i2", "drawable", getPackageName())));
		thirdPiece.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("q"+baseName+"i3", "drawable", getPackageName())));
		fourthPiece.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("q"+baseName+"i4", "drawable", getPackageName())));
		firstPiece.setVisibility(View.VISIBLE);
		secondPiece.setVisibility(View.VISIBLE);
		thirdPiece.setVisibility(View.VISIBLE);
		fourthPiece.setVisibility(View.VISIBLE);	
		
		answerButton1.setFixedText(".");
		answerButton2.setFixedText(".");
		answerButton3.setFixedText(".");
		answerButton4.setFixedText(".");
	}

	/**
	 * Type 2: the level number in the header is the link that solves the level. The main text is a
	 * subtraction whose result is the level number. For example, level 7 shows "52 - 45".
	 */
	public void showLevelInfo() {
		headerText.setText(titleText);
		headerText.append(makeClickableSpan("  "+application.currentLevel+"  "));
		headerText.append(".");
		headerText.setMovementMethod(LinkMovementMethod.getInstance());
		
		int minuend =45+application.currentLevel;
		String text="" + minuend+" - 45";
		mainTextView.setText(text);
	}
	/**
	 * Type 11: the same clickable header as type 2 without the subtraction.
	 */
	public void showLevelHeader() {
		headerText.setText(titleText);
		headerText.append(makeClickableSpan("  "+application.currentLevel+"  "));
		headerText.append(".");
		headerText.setMovementMethod(LinkMovementMethod.getInstance());
	}	
	
	/**
	 * Disables the buttons and removes both movement methods so a link cannot be clicked twice,
	 * shows infoText, plays sound 1 and raises the level.
	 */
	public void advanceLevel() {
		disableAnswerButtons();
		mainTextView.setMovementMethod(null);		
		headerText.setMovementMethod(null);
		if(!"".equals(infoText)) {
			showToast(infoText);
		}
		
		// Correct, advance level
		application.currentLevel++;
		playSound(1);

		// Past the last question the win screen opens after 1 second, giving the success sound
		// time to play.
		if(application.currentLevel>application.questionCount) {
			//all levels done, show the win screen
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideToast();
					resetGame(false);
					openActivity(WinScreen.class);								
				}
			}, 1000);					
		} else {
			//more levels left
			continueButton.setVisibility(View.VISIBLE);
			continueButton.startAnimation(slideInAnimation);
			// The runnable records the new level. If the player has not continued within 4
			// seconds, it reloads that level itself.
			handler.postDelayed(new ReturnToLevelRunnable(application.currentLevel), 4000);			
		}
	}
	
	@SuppressLint("NewApi")
	@Override	
    protected void onCreate(Bundle savedInstanceState) {
        // The application must be fetched before startMusic, and setContentView must run before
        // any findViewById. The swipe listener reads continueButton only when a swipe happens,
        // after the field is assigned further down.
        super.onCreate(savedInstanceState);       
        titleText=getString(R.string.levelstring) ;        
        handler=new Handler();
        slideInAnimation=AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_in_left);
        fadeInAnimation=AnimationUtils.makeInAnimation(getApplicationContext(), true);
        fadeInAnimation.setDuration(500);
        fadeOutAnimation=AnimationUtils.makeOutAnimation(getApplicationContext(), true);
        fadeOutAnimation.setDuration(500);        
        lostToast=Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);        
        slideInAnimation.setInterpolator(getApplicationContext(), android.R.anim.bounce_interpolator);        
		
		measureViewA=new TextView(getApplicationContext());
		measureViewB=new TextView(getApplicationContext());
		
		measureViewA.setText("                                                                                                                               ");
		measureViewB.setText("                                                                                                                               ");
		
        application=(MyApplication)getApplication();
        
        startMusic();
        
        setContentView(R.layout.main_screen);        
        toastText=(TextView)findViewById(R.id.textToast);
        toastLayout=(LinearLayout)findViewById(R.id.inToast);

        answerButton1=(AutoResizeTextButton)findViewById(R.id.button1);
        answerButton2=(AutoResizeTextButton)findViewById(R.id.button2);
        answerButton3=(AutoResizeTextButton)findViewById(R.id.button3);
        answerButton4=(AutoResizeTextButton)findViewById(R.id.button4);        
		buttonBackgrounds=new Drawable[4];
		buttonBackgrounds[0]=answerButton1.getBackground();
		buttonBackgrounds[1]=answerButton2.getBackground();
		buttonBackgrounds[2]=answerButton3.getBackground();
		buttonBackgrounds[3]=answerButton4.getBackground();				
		answerInput=(EditText)findViewById(R.id.answer_input);				
        mainTextView=(AutoResizeTextView)findViewById(R.id.mainTextView);
        headerText=(TextView)findViewById(R.id.mainHeaderText);
        ViewStub viewStub=(ViewStub)findViewById(R.id.stub_import);
        // A ViewStub can be inflated only once, which is why this happens in onCreate. The touch
        // listener returns false, so the touch is not consumed while the overlay hides itself.
        overlayView=viewStub.inflate();
        overlayView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				overlayView.setVisibility(View.GONE);
				return false;
			}
		});
        hintView=(AutoResizeTextView)findViewById(R.id.hintView);

        // Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
        application.shuffleQuotes();
        
        ImageView slideshowButton=(ImageView)findViewById(R.id.showTipsImage);
        
        // A left swipe acts as pressing continue only while the button is shown and the player has
        // not continued since the last solve. For example, after continuing to level 4 and solving
        // it, currentLevel is 5 and 4+1 == 5, so the swipe clicks. The click sets continuedLevel
        // to 5, so a second swipe does nothing.
        slideshowButton.setOnTouchListener(new SwipeListener(getApplicationContext()) {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onSwipeLeft() {				
				if(continueButton.getVisibility()==View.VISIBLE) {
					int nextLevel=continuedLevel+1;
					if(nextLevel==application.currentLevel) {
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							continueButton.callOnClick();
						} else {
							// Before API 15 only performClick exists. It also plays the click
							// sound.
							continueButton.performClick();
						}
					}
				}
			}
		});	        
        
        Typeface type=TypefaceCache.loadTypeface("AC-TotallyPlain.ttf",getApplicationContext());
        // System click sounds are turned off on the answer buttons, because playSound supplies the
        // game's own sounds.
        answerButton1.setSoundEffectsEnabled(false);
        answerButton1.setTypeface(type);
        answerButton2.setSoundEffectsEnabled(false);
        answerButton2.setTypeface(type);
        answerButton3.setSoundEffectsEnabled(false);
        answerButton3.setTypeface(type);
        answerButton4.setSoundEffectsEnabled(false);
        answerButton4.setTypeface(type);
        mainTextView.setTypeface(type, Typeface.BOLD);
        mainTextView.setTextColor(Color.RED);
        hintView.setTypeface(type, Typeface.BOLD);        
        hintView.setTextColor(Color.RED);        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	mainTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		}
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	hintView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);        
        }
        hintView.setGravity(Gravity.CENTER_HORIZONTAL);
        
        hintView.setTextSize(getResources().getDimension(R.dimen.question_text_size)/getResources().getDisplayMetrics().density);        
        // This starting text is replaced by showNextSlide when checkFirstRun runs later in
        // onCreate.
        hintView.setText("1. swipe left = next level\n2. Disable ads->settings\n3. Think out of the box\n4. Enjoy!");
        
        slideshowButton=(ImageView)findViewById(R.id.showTipsImage);        
        // setAlpha(int) takes 0 to 255, so 110 is about 43% opacity.
        slideshowButton.setAlpha(110);        
        
        musicButton=(ImageButton)findViewById(R.id.musicButton);
        musicButton.setSoundEffectsEnabled(false);
        soundButton=(ImageButton)findViewById(R.id.soundButton);
        soundButton.setSoundEffectsEnabled(false);
        continueButton=(ImageButton)findViewById(R.id.continueButton);
        // INVISIBLE keeps the button's space in the layout, so showing it does not move other
        // views.
        continueButton.setVisibility(View.INVISIBLE);
        
        if(!application.isSoundEnabled()) {        	
        	continueButton.setSoundEffectsEnabled(false);
        }
    
        // Recording continuedLevel makes any pending ReturnToLevelRunnable and any later swipe
        // skip this level.
        continueButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				continuedLevel=application.currentLevel;
				restartLevel();				
			}
		});
        
        // With readAgain false, XML defaults are written only if they have never been applied.
        // This must run before loadTextSizes and applySettings read the preferences.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        
        loadTextSizes();
        
        applySettings();
      
        musicButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageButton b=(ImageButton)v;
				toggleMusic();
				updateMusicIcon(b);
			}
		});
        
        soundButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ImageButton b=(ImageButton)v;
				toggleSoundEffects();				
				updateSoundIcon(b);
			}
		});
        answerListener1=new AnswerButtonListener();
		answerListener2=new AnswerButtonListener();
		answerListener3=new AnswerButtonListener();
		answerListener4=new AnswerButtonListener();
		
		answerButton1.setOnClickListener(answerListener1);
		answerButton2.setOnClickListener(answerListener2);
		answerButton3.setOnClickListener(answerListener3);
		answerButton4.setOnClickListener(answerListener4);
		
		// Starts at the application's currentLevel, so the game continues where it was if the
		// activity is recreated while the application lives.
		loadLevel(mainTextView, answerButton1, answerButton2, answerButton3, answerButton4, application.currentLevel);
		
		bannerDisabled=PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.disable_advertisements_key), false);
		interstitialDisabled=PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.disable_interstetials_key), false);
				
        if(!bannerDisabled) {
        	RelativeLayout layout=(RelativeLayout)findViewById(R.id.ad);
        	bannerAd=AdLoader.loadBanner(bannerAd, this, layout);
        }	        	
        
    	// Runs after the first level has loaded. The interstitial is loaded only when first_run
    	// was already set, which leaves out first launches and post-upgrade launches.
    	boolean firstRun=this.checkFirstRun();
    	
    	if(!interstitialDisabled && firstRun) {
    		interstitialAd=AdLoader.loadInterstitial(interstitialAd, this, this);
    	}
    	AppRater.countLaunch(this);
    } 
	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options, menu);
        return true;
    }

    @Override
    protected void onDestroy() {		
    	// The listener is unregistered so preference changes stop reaching this activity. Pending
    	// win, lose and continue runnables are removed before the handler is nulled, so none of
    	// them runs after destruction.
    	if (bannerAd != null) {
    		bannerAd.destroy();
      }
    	PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    	super.onDestroy();
        stopMusic();
        releaseViewTree(findViewById(R.id.RootView));
        handler.removeCallbacksAndMessages(null);
        handler=null;
        answerButton1=null;
        answerButton2=null;
        answerButton3=null;
        answerButton4=null;
        mainTextView=null;
    } 
    
    

	@Override	
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Each new intent resets the level, lives and screen. An interstitial loaded earlier is
        // shown, and one is loaded when none exists.
        resetGame(true);
        if (interstitialAd != null && !interstitialDisabled) {            
            Log.i("Main Activity", "Showing mInterstitialAd");
            if (interstitialAd != null) {
            	interstitialAd.show(this);
            }
        }
        if(interstitialAd==null && !interstitialDisabled) {
        	interstitialAd=AdLoader.loadInterstitial(interstitialAd, this, this);
        }
    }        
	
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.showapp:
            	Intent show = new Intent(MainActivity.this, VerticalSlideshow.class);
                MainActivity.this.startActivity(show);
                break;
            case R.id.action_settings:
            	Intent prefs = new Intent(MainActivity.this, PrefsActivity.class);
                MainActivity.this.startActivity(prefs);
                break;
            default:
            	// any other item toggles the tips overlay
            	if(overlayView.getVisibility()==View.GONE) {
            		overlayView.setVisibility(View.VISIBLE);
            		showNextSlide();
            	} else {
            		overlayView.setVisibility(View.GONE);
            	}
            	break;
        }
        return super.onOptionsItemSelected(item);
    }	    
    
    
	@Override
	protected void onPause() {
		// The banner is paused before super.onPause. Any exception from the player, such as an
		// IllegalStateException, is caught and printed so pausing cannot stop the activity's own
		// pause.
		if (bannerAd != null) {
			bannerAd.pause();
		}
		
	    super.onPause();
	    try {
			if(application.mediaPlayer!=null && application.mediaPlayer.isPlaying()){
			    application.mediaPlayer.pause();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    @Override
	protected void onResume() {	
    	super.onResume(); 
    	if (bannerAd != null) {
    		bannerAd.resume();
      }	  
	    if(application.isMusicEnabled()) {
	    	if(application.mediaPlayer==null) {
	    		startMusic();
	    	}
		    application.mediaPlayer.start();
	    }
	    
	    updateSoundIcon(soundButton);    
	    updateMusicIcon(musicButton);		
	}



	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		boolean musicEnabled = sharedPreferences.getBoolean(getString(R.string.music_key), 
                false);
		boolean soundEnabled = sharedPreferences.getBoolean(getString(R.string.sounds_key), 
                false);
		
		// ad preferences
		bannerDisabled=PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.disable_advertisements_key), false);
		interstitialDisabled=PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.disable_interstetials_key), false);
		
		if(key.equals(getString(R.string.disable_advertisements_key))) {
			// The banner is loaded only in onCreate, so this change needs a restart to take
			// effect.
			Toast.makeText(getApplicationContext(), "Application restart is required", Toast.LENGTH_LONG).show();
		}		
		
		if(key.equals(getString(R.string.music_key))) {
			if(musicEnabled!=application.isMusicEnabled()) { 
				toggleMusic();
				updateMusicIcon((ImageButton)findViewById(R.id.musicButton));
			}
		}
		
		if(key.equals(getString(R.string.sounds_key))) {
			if(soundEnabled!=application.isSoundEnabled()) { 
				toggleSoundEffects();
				updateSoundIcon((ImageButton)findViewById(R.id.soundButton));
			}
		}
		if(key.equals(getString(R.string.custom_text_sizes)) || key.equals(getString(R.string.buttontextsize_key)) || key.equals(getString(R.string.maintextsize_key))) {			
			loadTextSizes();
		}
		
		if(key.equals(getString(R.string.level_key))) {
			resetGame(true);
		}
	}	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// focus changes are ignored
	}

	/**
	 * Gives each button its own LetterButtonListener. All four still add to the shared
	 * typedAnswer. Mode 1 accepts only the exact answer, and mode 0 also accepts the first two
	 * words swapped.
	 */
	public void setAnswerModeListeners(int mode) {
		LetterButtonListener letterListener1=new LetterButtonListener(mode);
		LetterButtonListener letterListener2=new LetterButtonListener(mode);
		LetterButtonListener letterListener3=new LetterButtonListener(mode);
		LetterButtonListener letterListener4=new LetterButtonListener(mode);
		answerButton1.setOnClickListener(letterListener1);
		answerButton2.setOnClickListener(letterListener2);
		answerButton3.setOnClickListener(letterListener3);
		answerButton4.setOnClickListener(letterListener4);
	}	


	/**
	 * Type 7: the picture can be dragged, and the clear button, labelled with expectedAnswer, puts
	 * the picture back at its recorded position and solves the level.
	 */
	public void showDraggableImage(String baseName) {
		final ImageView mainPicView=(ImageView)findViewById(R.id.mainPic);		
		Button clearButton=(Button)findViewById(R.id.clear_button);
		clearButton.setVisibility(View.VISIBLE);
		clearButton.setText(expectedAnswer);
		clearButton.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				mainPicView.setOnTouchListener(null);
				if(savedX!=-1) {
					mainPicView.setX(savedX);
				}
				if(savedY!=-1) {
					mainPicView.setY(savedY);		
				}				
				advanceLevel();
			}
		});	
		
		clearImage(mainPicView);
		mainPicView.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("q"+baseName+"i0", "drawable", getPackageName())));
		mainPicView.setVisibility(View.VISIBLE);
		
		
		mainPicView.bringToFront();
		mainPicView.invalidate();
		Log.i("MYAPP", "first setting!!! y="+mainPicView.getY()+" oldy "+savedY+" xvew="+mainPicView.getX()+" oldx"+savedX);
		mainTextView.invalidate();
		
		
		// dX and dY hold the last raw pointer position in the current gesture, with -1 meaning
		// none yet. The first MOVE only records the position, so the image does not jump. After
		// that each move adds the delta. For example, with the view at x 100 and raw x going from
		// 300 to 310, the new x is 110.
		mainPicView.setOnTouchListener(new OnTouchListener() {
			float dX = -1;
		    float dY = -1;
		    @Override
		    public boolean onTouch(View view, MotionEvent event) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            	// remember the starting position only once
		            	if(savedX==-1 && savedY==-1) {
		            		// The recorded position is kept for the activity's life, so every
		            		// reset returns the image to where it was first touched.
		            		savedX=view.getX();
		            		savedY=view.getY();		            		
		            	}
		            	break;
		            case MotionEvent.ACTION_MOVE:
		                float vX = event.getRawX();
		                float vY = event.getRawY();
		                if (dX == -1) { 
		                   dX = vX;
		                }		 
		                if (dY == -1) 
		                   dY = vY; 
		                float viewX = view.getX();
		                float viewY = view.getY();
		                float xNew = viewX+(vX-dX);
		                float yNew = viewY+(vY-dY);
		                mainPicView.setX(xNew);
			            mainPicView.setY(yNew);
			            dX=vX;
			            dY=vY;
		                break;
		            case MotionEvent.ACTION_UP:
		                // reset vars
		            	dX = -1;
		        	    dY = -1;
		            	break;
		        }
		        // Returning true consumes DOWN, so this view goes on to receive the MOVE and UP
		        // events of the gesture.
		        return true;
		    }
		});		
	} 
	
	public void updateHeaderText() {
		headerText.setText(titleText+application.currentLevel);
	}
	
    /**
     * Visible hearts mark lost lives. 2 lives shows heart3, 1 shows heart2 and heart3, and 0 shows
     * all three. 3 lives, or any other value, returns without changing anything, so hiding hearts
     * is left to resetGame.
     */
    public void updateLives() {
    	switch (application.lives) {
		case 0:
			findViewById(R.id.heart1).setVisibility(View.VISIBLE);
			findViewById(R.id.heart2).setVisibility(View.VISIBLE);
			break;
		case 1:
			findViewById(R.id.heart2).setVisibility(View.VISIBLE);
			break;
		case 2:
			break;
		default:
			return;
		}
    	
		findViewById(R.id.heart3).setVisibility(View.VISIBLE);
    }
        
    /**
     * The parameters hide the fields, and the callers pass those same fields. levelNumber starts
     * at 1. clearTextMovement must run before showScreen, because it reads the previous
     * screenType. A null record leaves only the header updated and the old screen undone. A type
     * that is not a number throws NumberFormatException.
     */
    public void loadLevel(AutoResizeTextView mainTextView, AutoResizeTextButton answerButton1, AutoResizeTextButton answerButton2, AutoResizeTextButton answerButton3, AutoResizeTextButton answerButton4, int levelNumber) {
		// Levels are numbered from 1, so level 1 reads questionNumbers index 0.
		Integer val=application.questionNumbers.get(levelNumber-1);
		String questionNumStr=val.toString();
		LevelRecord record=application.getRepository().getQuestion(questionNumStr);	
		
		//first remove movement methods of old typed text strings, also clear other bindings.
		clearTextMovement();
		
		updateHeaderText();
		
		if(record!=null) {
			mainTextView.setFixedText(record.getMainText());
			answerButton1.setButtonText(record.getOption1(), record.getOption1());
			answerButton1.setTextColor(Color.BLUE);
			answerButton1.setEnabled(true);
			answerButton2.setButtonText(record.getOption2(), record.getOption2());
			answerButton2.setTextColor(Color.BLUE);
			answerButton2.setEnabled(true);
			answerButton3.setButtonText(record.getOption3(), record.getOption3());
			answerButton3.setTextColor(Color.BLUE);
			answerButton3.setEnabled(true);
			answerButton4.setButtonText(record.getOption4(), record.getOption4());
			answerButton4.setTextColor(Color.BLUE);
			answerButton4.setEnabled(true);
			expectedAnswer=record.getAnswer();
			infoText=record.getInfo();
			
			updateLives();
			
			int mode=Integer.parseInt(record.getType());
			showScreen(mode,record.getMainText(),record.getSecondaryText());
		}
	}

	/**
	 * Hides the continue button and the toast, then reloads the current level while lives remain.
	 * Otherwise it only shows the lost message. Sound 3 plays in both cases.
	 */
	public void restartLevel() {
		continueButton.setVisibility(View.INVISIBLE);
		hideToast();
		if(application.lives>0) {
			loadLevel(mainTextView, answerButton1, answerButton2, answerButton3, answerButton4, application.currentLevel);
		} else {
			lostToast.setText("This is it! You Lost!");
			lostToast.show();						
		}
		playSound(3);
	}

	/**
	 * Any existing player is stopped and released first, so the application holds at most one.
	 * MediaPlayer.create returns a player that is already prepared, and it loops the track.
	 */
	public void startMusic() {
		if(application.mediaPlayer!=null) {
			stopMusic();
		}
		application.mediaPlayer=MediaPlayer.create(getApplicationContext(), R.raw.music);
		application.mediaPlayer.setLooping(true);
		application.mediaPlayer.setOnPreparedListener(new OnPreparedListener() {			
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
	}

	/**
	 * The pressed button is disabled whether the answer is right or wrong, so the same wrong
	 * option cannot cost two lives.
	 */
	public class AnswerButtonListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				AutoResizeTextButton b= (AutoResizeTextButton)v;

				String buttonText=b.getButtonValue();
				v.setEnabled(false);
				boolean win=false;
				if(buttonText.equals(expectedAnswer)){
					win=true;
				}
				
				if(win) {
					b.setTextColor(Color.GREEN);
					// Correct, advance level
					advanceLevel();
				} else {
					b.setTextColor(Color.RED);
					loseLife();
				}
			}
		}
	
	public class ReturnToLevelRunnable implements Runnable {
		/**
		 * The level current when the runnable was posted. run reloads only if the game is still on
		 * that level.
		 */
		private int targetLevel;
		public ReturnToLevelRunnable(int targetLevel) {
			this.targetLevel=targetLevel;
		}
		@Override
		public void run() {
			// This runs only if the player has not already pressed continue (the click sets
			// continuedLevel to currentLevel), the continue button is still shown, and the level
			// has not moved on since this was posted. Otherwise a late callback could reload a
			// level twice.
			if(continuedLevel!=application.currentLevel && continueButton.getVisibility()==View.VISIBLE) {
				if(application.currentLevel==targetLevel) {
					//level not continued by the player yet, continue now
					continuedLevel=application.currentLevel;					
					restartLevel();
				}
			}
		}
	}

	/**
	 * Handles the answer buttons when the answer is built from several button presses.
	 */
	public class LetterButtonListener implements OnClickListener {
		private int mode=1; //in mode 0 the first two words of the answer may also come swapped
		
		public LetterButtonListener(int mode) {
			this.mode=mode;
		}
		
		/**
		 * Swaps the first two words and adds a trailing space after each. For example, "big red
		 * car" becomes "red big " (the third word is dropped) and "cat" becomes "cat ". null and
		 * "" give "".
		 */
		private String reorderWords(String original) {
			if(original!=null && !"".equals(original)) {
				String[] words=original.split(" ");
				
				String reordered="";
				if(words.length>1) {
					reordered+=words[1]+" ";
				}
				if(words.length>0) {
					reordered+=words[0]+" ";
				}
				return reordered;
			} else {
				return "";
			}
		}
		
		/**
		 * Mode 0 accepts the swapped form or the exact answer. Mode 1 accepts only the exact
		 * answer. Any other mode rejects. For example, with expected "AB CD" in mode 0, both "AB
		 * CD" and "CD AB " match.
		 */
		private boolean matchesAnswer(String typedAnswer) {
			boolean success=false;
			String reorderedAnswer=reorderWords(expectedAnswer);
			switch (mode) {
			case 0:
				if(reorderedAnswer.equals(typedAnswer)) {
					success=true;
				}
				break;
			case 1:
				//nothing to do here really
				break;
			default:
				return false;
			}
			if(!success && !expectedAnswer.equals(typedAnswer)) {
				return false;
			}
			return true;
		}
		
		/**
		 * Follows the same mode rules as matchesAnswer but uses startsWith. This lets a partly
		 * built answer continue as long as it could still become either accepted form.
		 */
		private boolean matchesPrefix(String typedAnswer) {
			boolean prefixOK=false;
			String reorderedAnswer=reorderWords(expectedAnswer);
			switch (mode) {
			case 0:
				if(reorderedAnswer.startsWith(typedAnswer)) {
					prefixOK=true;
				}
				break;
			case 1:
				break;
			default:
				return false;
			}
			if(!prefixOK && !expectedAnswer.startsWith(typedAnswer)) {
				return false;
			}
			return true;
		}
		

		
		@Override
		public void onClick(View v) {
			// For example, with expected "ABC", pressing A and then B keeps a valid prefix, so
			// each press plays sound 1 and turns that button green. Pressing D next gives "ABD",
			// which costs a life, empties typedAnswer and turns all buttons blue. Unlike
			// AnswerButtonListener, buttons are not disabled here.
			AutoResizeTextButton b= (AutoResizeTextButton)v;
			String buttonText=b.getButtonValue();
			typedAnswer+=buttonText;

			if(matchesPrefix(typedAnswer)) {
				boolean win=false;	
				boolean correctAlone=matchesAnswer(typedAnswer);				
				if(correctAlone) {
					win=true;
					typedAnswer="";
				} else {
					playSound(1);					
				}

				if(win) {
					b.setTextColor(Color.GREEN);
					// Correct, advance level
					advanceLevel();
				} else {
					b.setTextColor(Color.GREEN);
				}
			} else {
				loseLife();
				typedAnswer="";				
				//make sure everything is blue again after a wrong answer
				answerButton1.setTextColor(Color.BLUE);
				answerButton2.setTextColor(Color.BLUE);
				answerButton3.setTextColor(Color.BLUE);
				answerButton4.setTextColor(Color.BLUE);
			}
		}
	}    
    
}
