/*
 * Reserves a free loopback port by briefly binding a ServerSocket to port 0, starts StubServer on
 * that port and records "host:port" in the ls.server.domain system property. The property also
 * acts as a started flag, so every later runner instance in the same JVM returns early instead of
 * starting a second server.
 */
package com.LanlaVia.LS;

import com.LanlaVia.LS.stub.StubServer;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stub server on 127.0.0.1 once, before Robolectric builds the application, and
 * writes the setting that points ServerConstants at it.
 */
public class StubServerRunner extends RobolectricTestRunner {

    public StubServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startStubServer();
    }

    static synchronized void startStubServer() {
        if (System.getProperty("ls.server.domain") != null) {
            return;
        }
        try {
            int port;
            // Port 0 makes the OS pick a free port; the socket is closed before StubServer.start
            // so that the stub can bind the same port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            StubServer.start(port);
            System.setProperty("ls.server.domain", "127.0.0.1:" + port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }
}
