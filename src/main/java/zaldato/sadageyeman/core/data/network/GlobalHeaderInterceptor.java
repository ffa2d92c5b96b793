/*
 * Adds JSON Accept and Content-Type headers, plus an app-version header when the provider yields
 * one, to every request before passing it on.
 */
package zaldato.sadageyeman.core.data.network;

import java.io.IOException;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Request.Builder;
import okhttp3.Response;
import okhttp3.Interceptor.Chain;
import okhttp3.Interceptor;

public final class GlobalHeaderInterceptor implements Interceptor {
    private final Function0 versionProvider;

    public GlobalHeaderInterceptor(Function0 versionProvider) {
        Intrinsics.checkNotNullParameter(versionProvider, "versionProvider");
        this.versionProvider = versionProvider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Builder requestBuilder = chain.request().newBuilder().addHeader("Accept", "application/json").addHeader("Content-Type", "application/json");
        // The provider is invoked per request, so a changed version applies to the next call; a
        // null result omits the header, and a non-String result throws on the cast.
        String version = (String) this.versionProvider.invoke();
        if (version != null) {
            requestBuilder.addHeader("app-version", version);
        }
        return chain.proceed(requestBuilder.build());
    }
}
