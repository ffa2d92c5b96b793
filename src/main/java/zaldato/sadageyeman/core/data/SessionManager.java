/*
 * Reads the saved session token from the private "session" preferences file, returning null when
 * no "token" entry is stored; a null context fails the check.
 */
package zaldato.sadageyeman.core.data;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class SessionManager {
    public static final SessionManager INSTANCE = new SessionManager();

    private SessionManager() {
    }

    public String getToken(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context.getSharedPreferences("session", Context.MODE_PRIVATE).getString("token", null);
    }
}
