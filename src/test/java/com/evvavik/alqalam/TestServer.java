package com.evvavik.alqalam;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/** Starts stubs/server (the web API's stand-in) on the port that R.string.DOMAIN names, once per test run. */
public final class TestServer {
    public static final int PORT = 8765;
    private static Process sProcess;
    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    private TestServer() {
    }

    public static synchronized void ensureRunning() throws Exception {
        if (isUp()) {
            return;
        }
        sProcess = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath(), "--port", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/test-server.log")).start();
        Process process = sProcess;
        // waits for the port to be free, so that the next test JVM starts a server of its own
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }));
        for (int i = 0; i < 100 && !isUp(); i++) {
            Thread.sleep(100);
        }
        if (!isUp()) {
            throw new IllegalStateException("stubs/server did not start: see target/test-server.log");
        }
    }

    /**
     * The server is down for this JVM: its HTTP clients (OkHttp, HttpURLConnection) reach it through a proxy
     * address where nothing listens, so each call fails to connect. Other JVMs keep using the server.
     */
    public static synchronized void down() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        List<Proxy> nowhere = Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "http".equals(uri.getScheme()) ? nowhere : DIRECT.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** The server is back for this JVM (undoes down()). */
    public static synchronized void up() {
        ProxySelector.setDefault(DIRECT);
    }

    private static boolean isUp() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
