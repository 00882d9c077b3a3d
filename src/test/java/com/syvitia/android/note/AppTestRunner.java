package com.syvitia.android.note;

import com.syvitia.stubserver.NoteServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs a test as the app runs: the stand-in server is started once on a free loopback port
 * before any Application is created, and the app's server setting points at it.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static NoteServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (AppTestRunner.class) {
            if (server == null) {
                try {
                    server = NoteServer.start(0);
                } catch (java.io.IOException e) {
                    throw new InitializationError(e);
                }
                System.setProperty("note.server.url", server.getBaseUrl());
            }
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.syvitia.stubserver")
                .doNotAcquireClass(AppTestRunner.class)
                .build();
    }

    /** The server the app talks to in this run. */
    public static NoteServer server() {
        return server;
    }
}
