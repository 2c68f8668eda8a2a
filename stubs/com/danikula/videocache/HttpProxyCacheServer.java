/*
 * Small working replacement for danikula's AndroidVideoCache proxy (not served). It runs a loopback HTTP
 * server, and getProxyUrl gives an address on it for an original URL. The first request for that address
 * fetches the original, keeps it in "video-cache" under the app's cache folder and serves it; later ones
 * are served from the file alone. At most maxCacheFilesCount files stay, the oldest dropped first.
 */
package com.danikula.videocache;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

public class HttpProxyCacheServer {

    private final File cacheDir;
    private final int maxCacheFilesCount;
    private final HttpServer server;

    private HttpProxyCacheServer(Builder builder) {
        cacheDir = new File(builder.context.getCacheDir(), "video-cache");
        maxCacheFilesCount = builder.maxCacheFilesCount;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("the video cache proxy cannot listen", e);
        }
        server.createContext("/", this::serve);
        server.start();
    }

    /**
     * This always answers the loopback address. The library instead hands back a file URI once the
     * URL is fully cached.
     */
    public String getProxyUrl(String url) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + URLEncoder.encode(url, StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String url = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), StandardCharsets.UTF_8);
        File file = cache(url);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /**
     * The whole original is downloaded before the first byte is served, and Range headers are
     * ignored. The library streams while it caches and serves partial requests.
     */
    private synchronized File cache(String url) throws IOException {
        File file = new File(cacheDir, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
        if (file.exists()) {
            return file;
        }
        cacheDir.mkdirs();
        File part = new File(cacheDir, file.getName() + ".download");
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File[] files = cacheDir.listFiles();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length - maxCacheFilesCount; i++) {
            files[i].delete();
        }
        return file;
    }

    public static final class Builder {
        private final Context context;
        private int maxCacheFilesCount = Integer.MAX_VALUE;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder maxCacheFilesCount(int count) {
            maxCacheFilesCount = count;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
