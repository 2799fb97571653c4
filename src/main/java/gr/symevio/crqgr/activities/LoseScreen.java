/*
 * Shows the lose screen: it sets the lose_screen layout, plays a sound clip and starts the
 * inherited timeout with 50000, then releases the lose graphic on destroy.
 */
package gr.symevio.crqgr.activities;

import android.os.Bundle;

import base.BaseActivity;
import gr.symevio.crqgr.R;

public class LoseScreen extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lose_screen);
		playAudio(R.raw.thunderstone12);
		// timeout must be set before startTimeout() is called
		timeout = 50000;
		startTimeout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.releaseView(findViewById(R.id.lose_graphic));

	}


}
