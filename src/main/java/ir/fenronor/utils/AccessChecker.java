/*
 * Grants access only when the USER_COLUMN_USER_ID setting holds a non-empty string, since
 * PrefManager returns null for a key never stored.
 */
package ir.fenronor.utils;

import android.content.Context;

/**
 * The second gate of the external players, after the subscription: only a signed-in user, one
 * whose id is stored, has access.
 */
public class AccessChecker {

    public static boolean hasAccess(Context context) {
        String userId = new PrefManager(context).getString("USER_COLUMN_USER_ID");
        return userId != null && !userId.isEmpty();
    }
}
