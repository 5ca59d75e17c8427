package com.evnonex.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's template and sticker servers, which can't be had here: a small local
 * HTTP server that serves the files kept under stubs/server/ at http://127.0.0.1:8765/. The JSON
 * files there hold this address in their URLs. Tests and the app's start call start() and point
 * the app's URLs at url(...).
 */
public final class LocalServer {
    public static final int PORT = 8765;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";
    private static HttpServer server;

    private LocalServer() {
    }

    /** Starts the server once per process; a port already taken is taken to be this server. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        final File root = new File(System.getProperty("stubserver.root", "stubs/server")).getAbsoluteFile();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean found = file.isFile() && file.getPath().startsWith(root.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static String url(String path) {
        return BASE_URL + path;
    }
}
