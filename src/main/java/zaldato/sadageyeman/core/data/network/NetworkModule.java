/*
 * Builds the shared HTTP client. The application interceptors run in the order they are added,
 * header setting and then the security check, once per call. The pinning interceptor is added as a
 * network interceptor, so it runs for each network exchange, where the connection and its
 * certificates are available.
 */
package zaldato.sadageyeman.core.data.network;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;

public final class NetworkModule {
    public static final NetworkModule INSTANCE = new NetworkModule();

    private NetworkModule() {
    }

    public OkHttpClient provideOkHttpClient(Context context, Function0 versionProvider, SecurePinManager pinManager) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(versionProvider, "versionProvider");
        Intrinsics.checkNotNullParameter(pinManager, "pinManager");
        return new OkHttpClient.Builder()
                .addInterceptor(new GlobalHeaderInterceptor(versionProvider))
                .addInterceptor(new SecurityInterceptor(context))
                .addNetworkInterceptor(new DynamicPinningInterceptor2(pinManager))
                .build();
    }
}
