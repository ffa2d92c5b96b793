/*
 * Runs the NetworkModule client against a local MockWebServer under Robolectric, so preferences
 * and the application context are real. Each test sends one request and checks what the server
 * received: the common headers, the bearer token, refusal while SecurityState is compromised, and
 * pin checks that either rotate the stored pins or fail the call.
 */
package zaldato.sadageyeman.core.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.io.IOException;
import java.util.Set;

import kotlin.jvm.functions.Function0;
import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import zaldato.sadageyeman.core.data.SecurityState;

@RunWith(RobolectricTestRunner.class)
public class NetworkModuleTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Test CA; the leaf is issued by it for localhost, so the HTTPS chain holds two certificates
     * with distinct pins.
     */
    private final HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).build();
    private final HeldCertificate leaf = new HeldCertificate.Builder()
            .addSubjectAlternativeName("localhost").signedBy(root).build();

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * Every SecurePinManager reads the same preferences file, so pins stored through one client
     * are seen by any later manager.
     */
    private OkHttpClient client(Function0<String> version, Set<String> pins) {
        return NetworkModule.INSTANCE.provideOkHttpClient(context, version, new SecurePinManager(context, pins));
    }

    /**
     * Queues an empty response, runs and closes one call, then returns the recorded request;
     * takeRequest blocks until a request arrives, so it must follow the call.
     */
    private RecordedRequest send(OkHttpClient client) throws Exception {
        server.enqueue(new MockResponse());
        client.newCall(new Request.Builder().url(server.url("/")).build()).execute().close();
        return server.takeRequest();
    }

    @Test
    public void requestsCarryCommonHeaders() throws Exception {
        RecordedRequest request = send(client(() -> "1.4", Set.of()));
        assertEquals("application/json", request.getHeader("Accept"));
        assertEquals("application/json", request.getHeader("Content-Type"));
        assertEquals("1.4", request.getHeader("app-version"));
        // A null version must leave the app-version header out entirely.
        assertNull(send(client(() -> null, Set.of())).getHeader("app-version"));
    }

    @Test
    public void savedTokenIsSentAsBearer() throws Exception {
        OkHttpClient client = client(() -> "1", Set.of());
        assertNull(send(client).getHeader("Authorization"));
        // commit writes synchronously, and the already-built client picks up the token on its next
        // request.
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("token", "abc").commit();
        assertEquals("Bearer abc", send(client).getHeader("Authorization"));
    }

    @Test
    public void compromisedDeviceSendsNothing() throws Exception {
        OkHttpClient client = client(() -> "1", Set.of());
        SecurityState.INSTANCE.setCompromised(true);
        try {
            IOException e = assertThrows(IOException.class, () -> send(client));
            assertEquals("Security violation detected", e.getMessage());
            // Zero recorded requests shows the call was refused before anything reached the
            // server.
            assertEquals(0, server.getRequestCount());
        } finally {
            // The flag is static, so it is reset here or it could leak into later tests.
            SecurityState.INSTANCE.setCompromised(false);
        }
        send(client);
    }

    private OkHttpClient pinnedClient(Set<String> pins) {
        // The server presents the leaf certificate; false means no proxy tunnelling.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(leaf).build().sslSocketFactory(), false);
        HandshakeCertificates trust = new HandshakeCertificates.Builder().addTrustedCertificate(root.certificate()).build();
        // Trusting the test root lets the handshake succeed, so only the pin check can fail the
        // call.
        return client(() -> "1", pins).newBuilder().sslSocketFactory(trust.sslSocketFactory(), trust.trustManager()).build();
    }

    @Test
    public void knownPinRotatesStoredPins() throws Exception {
        String pin = CertificatePinner.pin(leaf.certificate());
        send(pinnedClient(Set.of(pin, "sha256/old")));
        // After the leaf pin matches, the stored pins become the presented chain's pins, leaf and
        // root, and the stale entry is dropped.
        assertEquals(Set.of(pin, CertificatePinner.pin(root.certificate())), new SecurePinManager(context, Set.of()).getPins());
    }

    @Test
    public void unknownPinsFailTheCall() {
        OkHttpClient client = pinnedClient(Set.of("sha256/old"));
        IOException e = assertThrows(IOException.class, () -> send(client));
        assertEquals("Certificate pin mismatch", e.getMessage());
        // The pin check throws before the request is sent, so the server records none.
        assertEquals(0, server.getRequestCount());
    }
}
