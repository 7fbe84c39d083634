package com.valralin.bxt;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner whose sandbox takes org.apache.http.* from the class path (httpclient 4.5.14 /
 * httpcore 4.4.16, declared before android-all in the pom) instead of the 14 legacy org.apache.http
 * classes inside android-all (conn.ssl.*, conn.scheme.*, params.*), which break HttpClients/HttpClientBuilder
 * and https.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                // Robolectric caches sandboxes by InstrumentationConfiguration.equals(), which ignores
                // doNotAcquirePackage: this (redundant) class entry keeps our sandbox apart from the
                // plain runner's, so which one a test gets doesn't depend on test order.
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .build();
    }
}
