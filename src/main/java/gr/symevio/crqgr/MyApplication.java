package gr.symevio.crqgr;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.quiz.QuizRepository;

/**
 * Holds state shared across activities: the order of the questions, the order of the quotes, the
 * repository and the sound pool.
 */
public class MyApplication extends Application {

	protected static final String TAG = MyApplication.class.getSimpleName();
	private SoundPool soundPool;
	private int lastSoundId;
	private boolean soundsLoaded = false;
	public ArrayList<Integer> questionNumbers;
	public ArrayList<Integer> quoteNumbers;
	/**
	 * Both counts stay -1 until onCreate reads them from the repository.
	 */
	public int questionCount = -1;
	public int quoteCount = -1;
	public int currentLevel = 1;
	public int lives = 3;
	MediaPlayer mediaPlayer;

	boolean musicEnabled = true;

	boolean soundEnabled = true;

	private QuizRepository repository;

	/**
	 * Returns the values 1..maxVal in ascending order, for example [1, 2, 3] for 3. The list is
	 * empty when maxVal is below 1.
	 */
	private ArrayList createNumberList(int maxVal) {
		ArrayList list = new ArrayList();
		for (int i = 1; i <= maxVal; i++) {
			list.add(i);
		}
		return list;
	}

	/**
	 * Builds a separate list with the same contents, so quotes can be reordered without affecting
	 * the question list.
	 */
	private ArrayList createNumberListCopy(int maxVal) {
		ArrayList list = new ArrayList();

		for (int i = 1; i <= maxVal; i++) {
			list.add(i);
		}
		return list;
	}

	/**
	 * Flag indicating whether a sound of the sound pool has finished loading.
	 * 
	 * @return {@code true} if a sound effect has been loaded,
	 *         {@code false} otherwise.
	 */
	public boolean isSoundsLoaded() {
		// Becomes true when any one load completes, whatever its status. It does not mean all
		// three sounds loaded, or that any load succeeded.
		return soundsLoaded;
	}

	public QuizRepository getRepository() {
		return repository;
	}

	public SoundPool getSoundPool() {
		return soundPool;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public boolean isMusicEnabled() {
		return musicEnabled;
	}

	public void setRepository(QuizRepository repository) {
		this.repository = repository;
	}

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public void setMusicEnabled(boolean musicEnabled) {
		this.musicEnabled = musicEnabled;
	}

	/**
	 * questionNumbers must already exist. The order value sorts ascending and the reverse value
	 * sorts descending. Any other stored string, including the default, shuffles.
	 */
	public void sortNumbers()
	{
		SharedPreferences sharedPreferences =
		        PreferenceManager.getDefaultSharedPreferences(this);
		String s = sharedPreferences.getString(this.getString(R.string.pref_spal_sorting_key), this.getString(R.string.pref_spal_shuffle_value));
		if (this.getString(R.string.pref_spal_order_values).equals(s) ) 
		{
			Collections.sort(questionNumbers , new Comparator<Integer>() {
			    public int compare(Integer o1, Integer o2) {
			        return o1.compareTo(o2);
			    }
			});
		}
		else if (this.getString(R.string.pref_spal_revorder_values).equals(s) ) 
		{
			Collections.sort(questionNumbers , new Comparator<Integer>() {
			    public int compare(Integer o1, Integer o2) {
			        return o2.compareTo(o1);
			    }
			});
		}
		else {
			Collections.shuffle(questionNumbers);
		}
	}
	/**
	 * Quotes are reordered only here. onCreate leaves them ascending.
	 */
	public void shuffleQuotes()
	{
		Collections.shuffle(quoteNumbers);
	}
	
	public void onCreate() {
		super.onCreate();
		setRepository(new QuizRepository(getBaseContext()));

		// The count has to be read before the list is built from it.
		questionCount = getRepository().getMaxQuestionLevel();
		questionNumbers = createNumberList(questionCount);
		sortNumbers();
		quoteCount = getRepository().getMaxQuoteLevel();
		quoteNumbers = createNumberListCopy(quoteCount);

		// Use AudioManager.STREAM_MUSIC as the stream type parameter
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		// Set a SoundPool load complete listener.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int i, int status) {
				// Ignores the sample id and status, so a failed load also sets the flag.
				soundsLoaded = true;
			}
		});

		// Load the sound effects.
		lastSoundId = soundPool.load(getBaseContext(), R.raw.guess_right, 1);
		// Each load overwrites lastSoundId, so only the id of the last sound is kept.
		lastSoundId = soundPool.load(getBaseContext(), R.raw.guess_wrong, 2);
		lastSoundId = soundPool.load(getBaseContext(), R.raw.clues, 3);
	}
}
