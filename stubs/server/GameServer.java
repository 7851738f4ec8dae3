/*
 * Stand-in for the game server the SDK talks to (the real one cannot be had here). A small JDK
 * HTTP server on 127.0.0.1 only; run it as `java stubs/server/GameServer.java PORT`.
 *
 * The SDK's API paths are hidden, so every API call arrives at <mainUri>legion and every stat
 * upload at <logUri>legion. Calls are told apart by their form fields:
 *   log_data              a stat batch: recorded; its answer's data is Base64, as the log path wants
 *   auth_type             login by did: the did's uid and a new token
 *   client_data           save the player's data under uid and token
 *   token                 get the player's data saved under uid and token
 *   did empty, none else  a first run: a new did is issued
 *   did, none else        a device report: recorded
 * Every answer is {"status":1,"msg":"ok","data":"..."}; a wrong token gets status 0.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GameServer {

    static final Map<String, String> uidByDid = new HashMap<>();
    static final Map<String, String> tokenByUid = new HashMap<>();
    static final Map<String, String> dataByUid = new HashMap<>();
    static final Map<String, Integer> deviceReports = new HashMap<>();
    static int statBatches = 0;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        System.out.println("[server] listening on 127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String did = form.getOrDefault("did", "");
        String uid = form.getOrDefault("uid", "");
        String token = form.get("token");
        int status = 1;
        String msg = "ok";
        String data;
        if (form.containsKey("log_data")) {
            statBatches++;
            String answer = "{\"batch\":" + statBatches + ",\"log_id\":\"" + form.get("log_id") + "\"}";
            System.out.println("[server] stat batch of " + form.get("log_data").length() + " chars from " + did + ", answered " + answer);
            data = Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8));
        } else if (form.containsKey("auth_type")) {
            if (did.isEmpty()) {
                status = 0;
                msg = "no did";
                data = "";
            } else {
                uid = uidByDid.computeIfAbsent(did, d -> String.valueOf(100000 + uidByDid.size()));
                token = UUID.randomUUID().toString();
                tokenByUid.put(uid, token);
                System.out.println("[server] login did " + did + " -> uid " + uid);
                data = "{\"token\":\"" + token + "\",\"uid\":\"" + uid + "\"}";
            }
        } else if (token != null) {
            if (!token.equals(tokenByUid.get(uid))) {
                status = 0;
                msg = "bad token";
                data = "";
            } else if (form.containsKey("client_data")) {
                dataByUid.put(uid, form.get("client_data"));
                System.out.println("[server] saved data of uid " + uid);
                data = "";
            } else {
                data = dataByUid.getOrDefault(uid, "");
            }
        } else if (did.isEmpty()) {
            did = UUID.randomUUID().toString();
            System.out.println("[server] new did " + did);
            data = "{\"did\":\"" + did + "\"}";
        } else {
            deviceReports.merge(did, 1, Integer::sum);
            System.out.println("[server] device report of " + did + " (" + form.getOrDefault("mod", "") + ")");
            data = "";
        }
        byte[] body = ("{\"status\":" + status + ",\"msg\":\"" + msg + "\",\"data\":\"" + escape(data) + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}
