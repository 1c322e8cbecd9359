// Stand-in for the game's pay-info server, which can't be had here: a loopback HTTP server that
// prints the fields posted to it, keeps them in `posts` and answers 200. start() points
// PayInfoRequest at it through the system property payinfo.url.
package com.lorrivel.WhacAMole.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PayInfoServer {
    /** Each posted form, URL-decoded. */
    public static final List<String> posts = new CopyOnWriteArrayList<>();

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String form = URLDecoder.decode(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            System.out.println("pay-info server got " + exchange.getRequestURI() + " " + form);
            byte[] reply = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
            posts.add(form);
        });
        server.start();
        System.setProperty("payinfo.url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/websys/api/pay/getInfo.do");
        return server;
    }
}
