/*
 * Stand-in for the ad SDK's config server (the real host can't be had here): a small HTTP server
 * on 127.0.0.1 that answers each POST with {"status":<status>,"data":<config>}, the config being
 * the file it ships (ad_config.json) unless another is given. Point the SDK at it with the
 * system property ms.config.url = url().
 */
package standin.adconfig;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class AdConfigServer implements AutoCloseable {
    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    /** Serves the shipped config with status 200 on the port (0: any free port). */
    public static AdConfigServer start(int port) throws IOException {
        return start(port, shippedConfig(), 200);
    }

    public static AdConfigServer start(int port, final String config, final int status) throws IOException {
        return new AdConfigServer(port, config, status);
    }

    private AdConfigServer(int port, final String config, final int status) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            requests.incrementAndGet();
            byte[] body;
            if ("POST".equals(exchange.getRequestMethod())) {
                body = ("{\"status\":" + status + ",\"data\":" + config + "}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
            } else {
                body = new byte[0];
                exchange.sendResponseHeaders(405, -1);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static String shippedConfig() throws IOException {
        try (InputStream in = AdConfigServer.class.getResourceAsStream("/ad_config.json")) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            in.transferTo(text);
            return text.toString(StandardCharsets.UTF_8);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/init";
    }

    /** How many requests it has answered. */
    public int requestCount() {
        return requests.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
