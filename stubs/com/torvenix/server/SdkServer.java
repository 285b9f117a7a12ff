/*
 * Stand-in for the SDK's servers (not rebuilt): the report server that PluginLoader posts crash and
 * plugin error reports to, and the server that hands out a plugin apk. It listens on 127.0.0.1 at a
 * free port: a POST to REPORT_PATH is decoded into its form fields, which it keeps in reports and
 * logs; a GET of PLUGIN_PATH answers the apk bytes it was given; anything else answers 404.
 */
package com.torvenix.server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SdkServer {
    public static final String REPORT_PATH = "/api/temporary/v1/exception/report";
    public static final String PLUGIN_PATH = "/plugin.apk";

    /**
     * The form fields of each report received, in the order they came.
     */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final byte[] plugin;
    private final HttpServer server;

    public SdkServer(byte[] plugin) throws IOException {
        this.plugin = plugin;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /**
     * The origin to hand to HttpRequest.origin, e.g. http://127.0.0.1:40123.
     */
    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] answer = "{}".getBytes("UTF-8");
        int code = 200;
        if ("POST".equals(method) && REPORT_PATH.equals(path)) {
            Map<String, String> fields = decodeForm(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            reports.add(fields);
            Log.i("SdkServer", "report received: " + fields);
        } else if ("GET".equals(method) && PLUGIN_PATH.equals(path)) {
            answer = plugin;
        } else {
            code = 404;
        }
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static Map<String, String> decodeForm(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }
}
