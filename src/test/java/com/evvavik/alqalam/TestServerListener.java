package com.evvavik.alqalam;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts stubs/server when a test JVM starts, before any test builds the app (whose start syncs from it). */
public class TestServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        TestServer.ensureRunning();
    }
}
