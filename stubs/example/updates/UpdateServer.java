// Stand-in for the app's update server (ServerConfig.updateServer, https://updates.example): NOT
// that server's code. A small HTTP server on this machine's loopback address, on a port the system
// picks, that serves the files of one folder a test or a run fills (the version file, JSON with
// versionCode, versionName, apkFileName, apkReleaseTime, apkSize and versionFeature, and the apk
// file it names, at the paths publico.util.VersionUpdate asks for) and answers 404 for anything
// that isn't there. Point ServerConfig.updateServer at url().
package example.updates;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public final class UpdateServer {
    private final HttpServer server;
    private final AtomicInteger answered;

    private UpdateServer(HttpServer server, AtomicInteger answered) {
        this.server = server;
        this.answered = answered;
    }

    /** Starts serving the files under folder (a request's path is the file's path in it). */
    public static UpdateServer serve(File folder) throws IOException {
        String root = folder.getCanonicalPath() + File.separator;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        AtomicInteger answered = new AtomicInteger();
        server.createContext("/", exchange -> {
            try {
                File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
                if ("GET".equals(exchange.getRequestMethod()) && file.isFile() && file.getPath().startsWith(root)) {
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    exchange.sendResponseHeaders(200, file.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            } finally {
                exchange.close();
                answered.incrementAndGet();
            }
        });
        server.start();
        return new UpdateServer(server, answered);
    }

    /** The server's address, for ServerConfig.updateServer. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** How many requests have been answered (served or 404). */
    public int answered() {
        return answered.get();
    }

    public void stop() {
        server.stop(0);
    }
}
