package zaldato.sadageyeman.core.data.network;

import java.io.IOException;

import unnamed.CA0;
import unnamed.GP0;
import unnamed.bR1;
import unnamed.cV1;
import unnamed.lW1;
import unnamed.rO0;
import unnamed.vO0;

public final class GlobalHeaderInterceptor implements vO0 {
    private final CA0 versionProvider;

    public GlobalHeaderInterceptor(CA0 versionProvider) {
        GP0.checkNotNullParameter(versionProvider, "versionProvider");
        this.versionProvider = versionProvider;
    }

    @Override
    public lW1 intercept(rO0 chain) throws IOException {
        GP0.checkNotNullParameter(chain, "chain");
        bR1 realChain = (bR1) chain;
        cV1 requestBuilder = realChain.request().newBuilder().addHeader("Accept", "application/json").addHeader("Content-Type", "application/json");
        String version = (String) this.versionProvider.invoke();
        if (version != null) {
            requestBuilder.addHeader("app-version", "Bearer ".concat(version));
        }
        return realChain.proceed(requestBuilder.build());
    }
}
