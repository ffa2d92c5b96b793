/*
 * Process-wide compromised flag behind a singleton; static and volatile, so a write from any
 * thread is seen by all readers, defaulting to false.
 */
package zaldato.sadageyeman.core.data;

public final class SecurityState {
    public static final SecurityState INSTANCE = new SecurityState();
    private static volatile boolean compromised;

    private SecurityState() {
    }

    public boolean getCompromised() {
        return compromised;
    }

    public void setCompromised(boolean value) {
        compromised = value;
    }
}
