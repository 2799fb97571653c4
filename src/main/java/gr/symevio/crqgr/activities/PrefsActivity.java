/*
 * Builds the settings screen from the preferences XML and hides the row and column count entries.
 * It then uses their stored values to set the sort and quiz checkboxes' enabled state and off
 * summary.
 */
package gr.symevio.crqgr.activities;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import gr.symevio.crqgr.R;

public class PrefsActivity
  extends PreferenceActivity
{
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		addPreferencesFromResource(R.xml.preferences);
		
		CheckBoxPreference switchsortPref = (CheckBoxPreference) findPreference(getString(R.string.pref_show_sortswitch_key));
		
		CheckBoxPreference switchquizPref = (CheckBoxPreference) findPreference(getString(R.string.pref_show_quizswitch_key));
	
		
		// The count entries leave the screen but stay in SharedPreferences, so the lines below can
		// still read their values.
		EditTextPreference gamerowPref = (EditTextPreference) findPreference(getString(R.string.pref_spal_gameplan_rownumbers_key));
		getPreferenceScreen().removePreference(gamerowPref);
		EditTextPreference gamecolumnPref = (EditTextPreference) findPreference(getString(R.string.pref_spal_gameplan_columnnumbers_key));
		getPreferenceScreen().removePreference(gamecolumnPref);
		// A missing key parses as 0, which counts as non-negative. A stored non-numeric string
		// makes parseInt throw NumberFormatException.
		int numberofrowsleft = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_spal_gameplan_rownumbers_key), "0"));
		int numberofcolumnsleft = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_spal_gameplan_columnnumbers_key), "0"));
		// Enable dependent settings when the stored counts are not negative
        
        if (numberofrowsleft >= 0) {
        	// A negative count never calls setEnabled here, so that checkbox keeps whatever
        	// enabled state the XML gives it.
        	switchsortPref.setEnabled(true);
            switchsortPref.setSummaryOff("");
        }
        else {
        	// For a stored -3, the summary becomes the off text with [nof] replaced by 0, then " 3
        	// " and the short rows label.
        	switchsortPref.setSummaryOff(getString(R.string.pref_show_sort_off_summary).replace("[nof]", "0") + " "+ (0 - numberofrowsleft) + " " + getString(R.string.rows_short));
        }
        if (numberofcolumnsleft >= 0) {
        	switchquizPref.setEnabled(true);
        	switchquizPref.setSummaryOff("");
        }
        else {
        	switchquizPref.setSummaryOff(getString(R.string.pref_show_quiz_off_summary).replace("[nof]", "0") + " "+ (0 - numberofcolumnsleft) + " " + getString(R.string.rows_short));
        }
			        
	}
}
