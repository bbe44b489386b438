/*
 * Lets tests wait for background lookups to finish, and then read the dialog they leave, without
 * fixed sleeps.
 */
package ralveno.trainlivestatus.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowDialog;

/** Test helper: waits for the app's AsyncTasks, and reads the dialog they leave. */
final class Settle {
    private Settle() {
    }

    /** Runs the main looper (a dialog's click may start a task), waits until every task queued so
     * far has run in the background, then runs the main looper again. */
    static void tasks() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this empty marker completes only
        // after every task queued before it. get waits up to 20 seconds, then throws
        // TimeoutException.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        // Returns the most recently shown dialog, which need not still be showing.
        return ShadowDialog.getLatestDialog();
    }

    static String message() {
        // Assumes the dialog has a TextView with android.R.id.message, as an AlertDialog does;
        // otherwise it throws NullPointerException.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }
}
