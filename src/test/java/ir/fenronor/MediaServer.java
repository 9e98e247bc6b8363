/*
 * Each request maps its path onto a classpath resource under media and remembers its User-Agent.
 * It answers 503 when unavailable, 404 when the resource is absent, and otherwise 200 with the
 * bytes.
 */
package ir.fenronor;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Serves the media under src/test/resources/media from this machine, standing in for the app's
 * server and the streams' hosts. While not available it answers 503.
 */
final class MediaServer {

    private final HttpServer server;
    /**
     * Volatile because the server's threads read and write these fields while the test thread
     * changes and checks them.
     */
    volatile boolean available = true;
    volatile String lastUserAgent;

    MediaServer() throws IOException {
        // Port 0 lets the system choose a free port on the loopback address, and url reads that
        // port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = "media" + exchange.getRequestURI().getPath();
            lastUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
                byte[] body = in == null || !available ? new byte[0] : in.readAllBytes();
                // A length of -1 tells HttpServer there is no body, as for the error answers and
                // empty files.
                exchange.sendResponseHeaders(!available ? 503 : in == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** The address of a file under media/, or of the root for "". */
    String url(String file) {
        return "http://localhost:" + server.getAddress().getPort() + "/" + file;
    }

    void stop() {
        server.stop(0);
    }
}
