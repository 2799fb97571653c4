/*
 * Tracks app launches in the "apprater" preferences and, once four launches have been counted,
 * shows a rating prompt whose buttons decide whether it appears again. countLaunch increments the
 * counter, records the first-launch time, then hands its open editor to showRateDialog, so the
 * button handlers write into that same editor. The int under "dontakstorateagain" is 0 while
 * prompting is allowed, 1 after the rate button and 2 after the never button. resetRatingState
 * zeroes the counters and re-enables prompting only after a never choice.
 */
package app.util2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater
{
    public static void countLaunch(Context context)

    {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // A stored rate (1) or never (2) choice stops counting entirely, so the counter stays
        // where it was.
        if
                (prefs.getInt("dontakstorateagain", 0) != 0)
        {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Increment launch counter
        long launchCount = prefs.getLong("launch_count", 0L) + 1L;
        editor.putLong("launch_count", launchCount);

        // Get date of first launch
        long firstLaunchDate = prefs.getLong("date_firstlaunch", 0L);
        // Zero means no launch is recorded yet, which a reset also produces, so the next counted
        // launch stamps the current time.
        if
                (firstLaunchDate == 0L)
        {
            firstLaunchDate = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunchDate);
        }

        // The prompt appears on the fourth counted launch and on every later one until a button
        // changes the stored state; counts 1 to 3 return without a dialog.
        if
                (launchCount >= 4L)
        {
            // With a zero offset this time check passes whenever the count check does.
            if
                    (System.currentTimeMillis() >= (firstLaunchDate + 0L))
            {
                showRateDialog(context, editor);
            }
        }

        // The dialog does not block, so this commit runs before any button is pressed; each button
        // then commits its own write through the same editor.
        editor.commit();
    }
    /**
     * Resets the launch counters and clears an earlier "never" choice
     */
    public static void resetRatingState(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A rate choice (1) is kept, so after a reset only users who chose never can be prompted
        // again.
        if
                (prefs.getInt("dontakstorateagain", 0) == 2)
        {
            editor.putInt("dontakstorateagain", 0);
        }
        editor.putLong("launch_count", 0L);
        editor.putLong("date_firstlaunch", 0L);
        editor.commit();
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of the three buttons; the editor
     * must belong to the "apprater" preferences, since each handler writes and commits through it.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder =
        new AlertDialog.Builder(context);
        builder.setMessage("Εάν σας άρεσε αυτό το παιχνίδι , παρακαλούμε , αξιολογήστε μας στο Google play!")
        .setTitle("Αξιολόγηση Crazy Quiz")
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setCancelable(false)
        .setPositiveButton("Αξιολόγηση Crazy Quiz", new
                DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Storing 1 before opening the store page keeps the prompt away even if the page
                // cannot be opened.
                editor.putInt("dontakstorateagain", 1);
                editor.commit();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.quiz")));
                } catch (ActivityNotFoundException e) {
                }
                dialog.dismiss();
            }
        })
        .setNeutralButton("Αργότερα", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only the counter is cleared and the first-launch time stays, so the prompt
                // returns after four more launches.
                editor.putLong("launch_count", 0L);
                editor.commit();
                dialog.dismiss();
            }
        })
        .setNegativeButton("Ποτέ", new DialogInterface.
                OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (editor != null) {
                    editor.putInt("dontakstorateagain", 2);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
