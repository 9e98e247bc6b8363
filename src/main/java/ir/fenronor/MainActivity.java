package ir.fenronor;

import android.app.Activity;

/** The app's main screen, which back opens from the player when returnTarget is set. */
public class MainActivity extends Activity {
}
