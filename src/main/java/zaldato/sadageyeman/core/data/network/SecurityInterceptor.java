/*
 * Blocks every request once SecurityState reports a compromise, and otherwise attaches the session
 * token from SessionManager as a Bearer Authorization header.
 */
package zaldato.sadageyeman.core.data.network;

import android.content.Context;

import zaldato.sadageyeman.core.data.SecurityState;
import zaldato.sadageyeman.core.data.SessionManager;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Request.Builder;
import okhttp3.Response;
import okhttp3.Interceptor.Chain;
import okhttp3.Interceptor;

public final class SecurityInterceptor implements Interceptor {
    private final Context context;

    public SecurityInterceptor(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        if (SecurityState.INSTANCE.getCompromised()) {
            // Thrown before proceed is called, so nothing reaches the network while the flag is
            // set.
            throw new IOException("Security violation detected");
        }
        // Read on each call, so a new or cleared token applies to the next request; a null token
        // sends the request without Authorization.
        String token = SessionManager.INSTANCE.getToken(this.context);
        Builder requestBuilder = chain.request().newBuilder();
        if (token != null) {
            requestBuilder.addHeader("Authorization", "Bearer " + token);
        }
        return chain.proceed(requestBuilder.build());
    }
}
