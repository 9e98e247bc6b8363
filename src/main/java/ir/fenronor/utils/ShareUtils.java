/*
 * Starts the system share chooser over a plain-text ACTION_SEND intent.
 */
package ir.fenronor.utils;

import android.app.Activity;
import android.content.Intent;

public class ShareUtils {

    /** Offers the text to the apps that take plain text, through the system chooser. */
    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser has no title, and the send intent travels inside it as EXTRA_INTENT.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
