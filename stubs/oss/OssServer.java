/*
 * Small working replacement of the Aliyun OSS server (not to be had here), for the runner and the tests:
 * a loopback HTTP server that stores the body of each PUT /<bucket>/<object> as a file under the folder it
 * is given and answers 200. A request whose Authorization is not "OSS <accessKeyId>:<signature>" with a
 * non-empty key id gets 403 and an OSS XML error. Signatures are not checked.
 */
package oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.regex.Pattern;

public class OssServer {

    private static final Pattern AUTHORIZATION = Pattern.compile("OSS [^:]+:.+");

    private final File folder;
    private final HttpServer server;

    public OssServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String requestId = UUID.randomUUID().toString();
        exchange.getResponseHeaders().set("x-oss-request-id", requestId);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (!"PUT".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
        } else if (authorization == null || !AUTHORIZATION.matcher(authorization).matches()) {
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>AccessDenied</Code>"
                    + "<Message>The OSS Access Key Id you provided is empty or malformed.</Message>"
                    + "<RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
        } else {
            File file = new File(folder, exchange.getRequestURI().getPath());
            file.getParentFile().mkdirs();
            Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            exchange.sendResponseHeaders(200, -1);
        }
        exchange.close();
    }
}
