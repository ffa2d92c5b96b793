/*
 * Keeps the certificate pins in the private "secure_pins" preferences, falling back to the
 * constructor's default set until updatePins has stored one. updatePins saves in the background
 * through apply, but the in-memory preferences change at once, so the next getPins already returns
 * the new set.
 */
package zaldato.sadageyeman.core.data.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class SecurePinManager {
    private final SharedPreferences prefs;
    private final Set<String> defaultPins;

    public SecurePinManager(Context context, Set<String> defaultPins) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(defaultPins, "defaultPins");
        this.prefs = context.getSharedPreferences("secure_pins", Context.MODE_PRIVATE);
        this.defaultPins = defaultPins;
    }

    public Set<String> getPins() {
        return this.prefs.getStringSet("pins", this.defaultPins);
    }

    public void updatePins(Set<String> pins) {
        Intrinsics.checkNotNullParameter(pins, "pins");
        this.prefs.edit().putStringSet("pins", pins).apply();
    }
}
