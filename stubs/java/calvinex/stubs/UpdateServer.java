/*
 * Stand-in for the vendor's update server (http://www.vendor.example/): serves the files of a
 * folder, its web root (so /apkversion/apkversion.htm is <root>/apkversion/apkversion.htm), over
 * HTTP on 127.0.0.1. The app's URL stays: the JVM's http.proxyHost/http.proxyPort point at this
 * server, which answers the proxied request by its path.
 */
package calvinex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
    private final File root;
    private final HttpServer server;

    /** Starts serving root on an ephemeral port of 127.0.0.1. */
    public UpdateServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy at this server; returns this. */
    public UpdateServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    /** Stops serving and clears the proxy settings. */
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            File f = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
            if (f.isFile() && f.toPath().startsWith(root.toPath())) {
                byte[] body = Files.readAllBytes(f.toPath());
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }
}
