package zaldato.sadageyeman.core.data.network;

import android.content.Context;

import zaldato.sadageyeman.core.data.SecurityState;
import zaldato.sadageyeman.core.data.SessionManager;

import java.io.IOException;

import unnamed.GP0;
import unnamed.bR1;
import unnamed.cV1;
import unnamed.lW1;
import unnamed.rO0;
import unnamed.vO0;

public final class SecurityInterceptor implements vO0 {
    private final Context context;

    public SecurityInterceptor(Context context) {
        GP0.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    public lW1 intercept(rO0 chain) throws IOException {
        GP0.checkNotNullParameter(chain, "chain");
        if (SecurityState.INSTANCE.getCompromised()) {
            throw new IOException("Security violation detected");
        }
        String token = SessionManager.INSTANCE.getToken(this.context);
        bR1 realChain = (bR1) chain;
        cV1 requestBuilder = realChain.request().newBuilder();
        if (token != null) {
            requestBuilder.addHeader("Authorization", "Bearer ".concat(token));
        }
        return realChain.proceed(requestBuilder.build());
    }
}
