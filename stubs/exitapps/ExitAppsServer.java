// Stand-in for the exit-apps server: on loopback it serves the files under stubs/exitapps by their
// request path (exit_34/<suffix> is the more-apps list) and records each request, stats pings included.
package exitapps;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ExitAppsServer {
    private final HttpServer server;
    /** The request URIs (path and query) received, oldest first; stats pings start with /stats_34/. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Starts serving the files of root on a free loopback port. */
    public ExitAppsServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            requests.add(exchange.getRequestURI().toString());
            File file = new File(root, path);
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() || path.startsWith("stats_34/") ? 200 : 404,
                    body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The base URL that AppConfig.baseUrl takes to reach this server. */
    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
