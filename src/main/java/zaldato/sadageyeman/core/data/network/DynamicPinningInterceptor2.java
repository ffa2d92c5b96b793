/*
 * Checks the server's public keys on a TLS connection against the pins held by SecurePinManager
 * before letting a request go on. Each certificate key is hashed into a "sha256/<base64>" pin and
 * the resulting set is compared with the stored pins. On any overlap the whole current set goes to
 * updatePins. With no overlap the call fails only when stored pins exist.
 */
package zaldato.sadageyeman.core.data.network;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Response;
import okhttp3.Interceptor.Chain;
import okhttp3.Interceptor;
import okhttp3.Handshake;
import kotlin.collections.CollectionsKt;

public final class DynamicPinningInterceptor2 implements Interceptor {
    /**
     * Source of the stored pins and target of the refreshed set, used on every call that has a
     * handshake.
     */
    private final SecurePinManager pinManager;

    public DynamicPinningInterceptor2(SecurePinManager pinManager) {
        Intrinsics.checkNotNullParameter(pinManager, "pinManager");
        this.pinManager = pinManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        // Set inside the try but acted on after it, so the mismatch IOException is thrown as it is
        // rather than wrapped by the catch below.
        boolean pinMismatch = false;
        try {
            // A null handshake, as on a cleartext connection, skips all pin logic and the request
            // proceeds.
            Handshake handshake = chain.connection().handshake();
            if (handshake != null) {
                List<Certificate> peerCertificates = handshake.peerCertificates();
                pinCheck:
                if (peerCertificates != null) {
                    ArrayList<String> serverPins = new ArrayList<>();
                    for (Certificate certificate : peerCertificates) {
                        X509Certificate x509Certificate;
                        if (certificate instanceof X509Certificate) {
                            x509Certificate = (X509Certificate) certificate;
                        } else {
                            x509Certificate = null;
                        }
                        String pin = null;
                        if (x509Certificate != null) {
                            Key publicKey = x509Certificate.getPublicKey();
                            if (publicKey != null) {
                                byte[] encoded = publicKey.getEncoded();
                                if (encoded != null) {
                                    // The pin is SHA-256 over the key's encoded form, Base64
                                    // without line breaks, with a "sha256/" prefix; non-X509
                                    // certificates and keys without an encoding add nothing.
                                    pin = "sha256/" + Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(encoded), Base64.NO_WRAP);
                                }
                            }
                        }
                        if (pin != null) {
                            serverPins.add(pin);
                        }
                    }
                    // Duplicate pins from repeated keys in the chain collapse here.
                    Set<String> currentPins = CollectionsKt.toSet(serverPins);
                    Set<String> pins = this.pinManager.getPins();
                    if (!currentPins.isEmpty()) {
                        // Once any server pin is already known, the full current set replaces the stored pins
                        Iterator<String> it = currentPins.iterator();
                        while (it.hasNext()) {
                            if (pins.contains(it.next())) {
                                this.pinManager.updatePins(currentPins);
                                Log.d("Security", "Pins updated successfully.");
                                // Leaves the labeled block, skipping the mismatch log and flag.
                                break pinCheck;
                            }
                        }
                    }
                    Log.e("Security", "PIN MISMATCH! Potential MitM attack detected.");
                    // With no stored pins the mismatch is only logged and the request still
                    // proceeds.
                    if (pins != null && !pins.isEmpty()) {
                        pinMismatch = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Security", "Error in pinning check: " + e.getMessage());
            // Any failure, such as a missing digest algorithm, comes out as an IOException that
            // carries the cause.
            throw new IOException("Certificate pinning check failed", e);
        }
        if (pinMismatch) {
            throw new IOException("Certificate pin mismatch");
        }
        return chain.proceed(chain.request());
    }
}
