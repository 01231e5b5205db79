package com.evvavik.alqalam;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/** Starts stubs/server (the web API's stand-in) on the port that R.string.DOMAIN names, once per test run. */
public final class TestServer {
    public static final int PORT = 8765;
    private static Process sProcess;

    private TestServer() {
    }

    public static synchronized void ensureRunning() throws Exception {
        if (isUp()) {
            return;
        }
        sProcess = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath(), "--port", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/test-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> sProcess.destroy()));
        for (int i = 0; i < 100 && !isUp(); i++) {
            Thread.sleep(100);
        }
        if (!isUp()) {
            throw new IllegalStateException("stubs/server did not start: see target/test-server.log");
        }
    }

    public static synchronized void stop() throws InterruptedException {
        if (sProcess != null) {
            sProcess.destroy();
            sProcess.waitFor();
            sProcess = null;
        }
    }

    private static boolean isUp() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
