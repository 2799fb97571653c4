/*
 * Shows the win screen: it sets the win_screen layout, plays a sound clip and starts the inherited
 * timeout with 80000, then releases the celebration graphic on destroy.
 */
package gr.symevio.crqgr.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;

import base.BaseActivity;
import gr.symevio.crqgr.R;

public class WinScreen extends BaseActivity
{

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_screen);
		playAudio(R.raw.spaceticks12);
		// timeout must be set before startTimeout() is called
		timeout = 80000;
		startTimeout();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		super.releaseView(findViewById(R.id.celebration_graphic));
	}


}
