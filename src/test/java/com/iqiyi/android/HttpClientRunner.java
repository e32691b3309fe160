package com.iqiyi.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with HttpClient's classes all taken from its own jar, which the pom puts
 * ahead of android-all: android-all holds a few org.apache.http classes of Android's own, among
 * them an SSLSocketFactory that HttpClient's https scheme can't use, and PushServiceRemoter
 * reaches the push gateway over https.
 */
public class HttpClientRunner extends RobolectricTestRunner {

    public HttpClientRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Called for each test method. The exclusions are added on top of the base config, not in
     * place of it.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // a package left out does not tell sandboxes apart, a class left out does: this keeps the
        // classes of another test's sandbox from being taken for these
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }
}
