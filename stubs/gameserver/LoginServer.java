// Stand-in for the game's login-verification server, which is not rebuilt here. It answers every GET
// with {"ret":"1","content":{"user_id":<uid>,"access_token":<new token>}} when uid and session_id are
// given, and with {"ret":"0"} otherwise. Start it with: java -cp target/classes gameserver.LoginServer <port>
package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("login server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Serves on this machine's loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String uid = query.get("uid");
            String session = query.get("session_id");
            String body = uid == null || uid.isEmpty() || session == null || session.isEmpty()
                    ? "{\"ret\":\"0\"}"
                    : "{\"ret\":\"1\",\"content\":{\"user_id\":" + quote(uid) + ",\"access_token\":"
                            + quote(UUID.randomUUID().toString()) + "}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
