/*
 * Stand-in for the ad server (ad services are not rebuilt): a small HTTP server on 127.0.0.1 for
 * the ad SDK in com.kwad.sdk. It answers ad loads from the request (the app's own positions, whose
 * id starts with the app id, are filled with the asked number of ads; others get "no ad"), serves
 * the material files of the folder beside it, records the event reports, and shows a plain
 * landing page. Tests start it in-process; `main` runs it alone (port, material folder).
 */
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class AdServer {
    public static final int RESULT_OK = 1;
    public static final int RESULT_NO_AD = 40001;
    /** Length of material/video.mp4, in seconds. */
    public static final int VIDEO_SECONDS = 8;
    public static final int SHOW_SECONDS = 5;
    public static final int MAX_ADS = 3;

    private final HttpServer server;
    private final File materialDir;
    private final AtomicLong llsid = new AtomicLong(1000);
    private final List<String> loads = new CopyOnWriteArrayList<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private volatile boolean downloadAds;

    public AdServer(int port, File materialDir) throws IOException {
        this.materialDir = materialDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ad/load", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = readBody(exchange);
                loads.add(body);
                send(exchange, 200, "application/json; charset=utf-8", load(body).toString().getBytes("UTF-8"));
            }
        });
        server.createContext("/ad/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reports.add(readBody(exchange));
                send(exchange, 200, "application/json; charset=utf-8", "{\"result\":1}".getBytes("UTF-8"));
            }
        });
        server.createContext("/material/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/material/".length());
                File file = new File(AdServer.this.materialDir, name);
                if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
                    send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                    return;
                }
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
        });
        server.createContext("/landing.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                String html = "<html><body><h1>Landing page</h1><p>" + (query == null ? "" : query.replace('<', ' '))
                        + "</p></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
            }
        });
    }

    public AdServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Bodies of the ad loads received, oldest first. */
    public List<String> getLoads() {
        return new ArrayList<>(loads);
    }

    /** Bodies of the event reports received, oldest first. */
    public List<String> getReports() {
        return new ArrayList<>(reports);
    }

    /** Whether the ads served from now on download an app (else they open a landing page). */
    public void setDownloadAds(boolean downloadAds) {
        this.downloadAds = downloadAds;
    }

    private JsonObject load(String body) {
        JsonObject answer = new JsonObject();
        JsonObject request;
        try {
            request = new JsonParser().parse(body).getAsJsonObject();
        } catch (RuntimeException e) {
            answer.addProperty("result", 40000);
            answer.addProperty("errorMsg", "bad request");
            return answer;
        }
        String appId = request.has("appId") ? request.get("appId").getAsString() : "";
        long posId = request.has("posId") ? request.get("posId").getAsLong() : 0;
        if (appId.isEmpty() || !String.valueOf(posId).startsWith(appId)) {
            answer.addProperty("result", RESULT_NO_AD);
            answer.addProperty("errorMsg", "no ad");
            return answer;
        }
        int adNum = request.has("adNum") ? request.get("adNum").getAsInt() : 1;
        adNum = Math.max(1, Math.min(MAX_ADS, adNum));
        String adStyle = request.has("adStyle") ? request.get("adStyle").getAsString() : "";
        long requestId = llsid.incrementAndGet();
        String base = getBaseUrl();
        JsonArray templates = new JsonArray();
        for (int i = 0; i < adNum; i++) {
            long creativeId = requestId * 10 + i;
            JsonObject baseInfo = new JsonObject();
            baseInfo.addProperty("creativeId", creativeId);
            baseInfo.addProperty("appName", "Demo app " + creativeId);
            baseInfo.addProperty("adDescription", adStyle + " ad " + creativeId + " for position " + posId);
            baseInfo.addProperty("appIconUrl", base + "/material/icon.png");
            baseInfo.addProperty("adShowDuration", SHOW_SECONDS);
            baseInfo.addProperty("adOperationType", downloadAds ? 1 : 2);
            JsonObject feature = new JsonObject();
            feature.addProperty("featureType", 1);
            feature.addProperty("materialUrl", base + "/material/video.mp4");
            feature.addProperty("coverUrl", base + "/material/cover.png");
            feature.addProperty("videoDuration", VIDEO_SECONDS);
            JsonArray features = new JsonArray();
            features.add(feature);
            JsonObject materialInfo = new JsonObject();
            materialInfo.add("materialFeature", features);
            JsonObject conversion = new JsonObject();
            conversion.addProperty("h5Url", base + "/landing.html?creativeId=" + creativeId);
            conversion.addProperty("appDownloadUrl", base + "/material/app-" + creativeId + ".apk");
            JsonObject adInfo = new JsonObject();
            adInfo.add("adBaseInfo", baseInfo);
            adInfo.add("adMaterialInfo", materialInfo);
            adInfo.add("adConversionInfo", conversion);
            JsonArray adInfos = new JsonArray();
            adInfos.add(adInfo);
            JsonObject template = new JsonObject();
            template.addProperty("posId", posId);
            template.addProperty("llsid", requestId);
            template.add("adInfo", adInfos);
            templates.add(template);
        }
        answer.addProperty("result", RESULT_OK);
        answer.addProperty("errorMsg", "");
        answer.add("adTemplates", templates);
        return answer;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            bytes.write(buf, 0, len);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        File material = new File(args.length > 1 ? args[1] : "stubs/adserver/material");
        AdServer server = new AdServer(port, material).start();
        System.out.println("ad server on " + server.getBaseUrl());
    }
}
