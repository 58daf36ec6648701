package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's course backend and video service (stubs/): the HTTP server.
 * Routes POST / to the course API, POST /youtubei/v1/player to the video service and
 * GET /adminImage/pdfFile/NAME to generated PDFs; everything else is 404.
 * Run: java -cp CLASSES:gson.jar stub.backend.CourseServer [port]  (default 8085, seed stubs/seed.json
 * or -Dstub.seed=PATH).
 */
public final class CourseServer {
    private static final String PDF_PREFIX = "/adminImage/pdfFile/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private CourseServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        HttpServer server = start(port);
        System.out.println("[stub-backend] listening on http://127.0.0.1:"
                + server.getAddress().getPort() + "/");
    }

    /** Loads the seed afresh, binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public static HttpServer start(int port) throws IOException {
        Store store = Store.load();
        AppApi api = new AppApi(store);
        VideoService video = new VideoService(store);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", exchange -> {
            try {
                route(exchange, store, api, video);
            } catch (Exception e) {
                System.out.println("[stub-backend] error: " + e);
                JsonObject err = new JsonObject();
                err.addProperty("status", false);
                err.addProperty("message", "Server error: " + e.getMessage());
                sendJson(exchange, 500, err);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void route(HttpExchange ex, Store store, AppApi api, VideoService video) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if ("POST".equals(method) && "/".equals(path)) {
            JsonObject body = readObject(ex);
            JsonObject reply;
            if (body == null) {
                reply = new JsonObject();
                reply.addProperty("status", false);
                reply.addProperty("message", "Request body must be a JSON object");
            } else {
                reply = api.handle(body);
            }
            System.out.println("[stub-backend] POST / tag=" + (body == null ? "?" : Store.s(body, "tag"))
                    + " -> status " + reply.get("status"));
            sendJson(ex, 200, reply);
        } else if ("POST".equals(method) && "/youtubei/v1/player".equals(path)) {
            JsonObject body = readObject(ex);
            // Only videoId is read from the request body, and any client context in it is ignored,
            // unlike the real player endpoint, whose response depends on the client named in the
            // request context.
            String videoId = body == null || !body.has("videoId") ? null : Store.s(body, "videoId");
            int port = ex.getLocalAddress().getPort();
            sendJson(ex, 200, video.player(videoId, port));
        } else if ("GET".equals(method) && path.startsWith(PDF_PREFIX)) {
            String name = URLDecoder.decode(path.substring(PDF_PREFIX.length()), StandardCharsets.UTF_8);
            for (JsonObject pdf : store.pdfs) {
                if (Store.s(pdf, "pdfFile").equals(name)) {
                    send(ex, 200, "application/pdf", PdfFile.build(Store.s(pdf, "pdfTitle")));
                    return;
                }
            }
            send(ex, 404, "text/plain; charset=utf-8", ("No such file: " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + method + " " + path)
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The request body parsed as a JSON object, or null when it is not one. */
    private static JsonObject readObject(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement e = JsonParser.parseString(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
