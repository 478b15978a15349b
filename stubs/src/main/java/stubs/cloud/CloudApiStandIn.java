// Stand-in for the cloud API, which can't be had: a small HTTP server on a loopback port that
// checks the printer-manager password and keeps the print messages sent to each printer.
package stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CloudApiStandIn {

    static final int OK = 1000;
    // data of a password check: 10 when it matches
    static final int PWD_MATCH = 10;
    static final int PWD_WRONG = 0;
    // ErrorEnum codes: missing parameters, unknown token
    static final int E_PARAMS = 9001;
    static final int E_TOKEN = 9002;

    private final int port;
    private final String password;
    private final Set<String> tokens;
    private final Map<String, List<String>> messages = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;

    public CloudApiStandIn(int port, String password, String... tokens) {
        this.port = port;
        this.password = password;
        this.tokens = new HashSet<>(Arrays.asList(tokens));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/user/checkPwd", this::checkPwd);
        server.createContext("/api/printer/print", this::print);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The print messages received for printer num, oldest first. */
    public synchronized List<String> getMessages(String num) {
        List<String> list = messages.get(num);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private void checkPwd(HttpExchange exchange) throws IOException {
        JsonObject body = readBody(exchange);
        if (body == null || !body.has("pwd")) {
            answer(exchange, E_PARAMS, null, "missing pwd");
        } else if (password.equals(body.get("pwd").getAsString())) {
            answer(exchange, OK, PWD_MATCH, "ok");
        } else {
            answer(exchange, OK, PWD_WRONG, "wrong password");
        }
    }

    private void print(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("token");
        JsonObject body = readBody(exchange);
        if (token == null || !tokens.contains(token)) {
            answer(exchange, E_TOKEN, null, "unknown token");
        } else if (body == null || !body.has("num") || !body.has("msg")) {
            answer(exchange, E_PARAMS, null, "missing num or msg");
        } else {
            int count;
            synchronized (this) {
                List<String> list = messages.computeIfAbsent(body.get("num").getAsString(), k -> new ArrayList<>());
                list.add(body.get("msg").getAsString());
                count = list.size();
            }
            answer(exchange, OK, String.valueOf(count), "ok");
        }
    }

    private JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    private void answer(HttpExchange exchange, int code, Object data, String message) throws IOException {
        Map<String, Object> resp = new LinkedHashMap<>();
        resp.put("code", code);
        resp.put("data", data);
        resp.put("message", message);
        byte[] bytes = gson.toJson(resp).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: CloudApiStandIn PORT PASSWORD [TOKEN...] */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: CloudApiStandIn PORT PASSWORD [TOKEN...]");
            System.exit(2);
        }
        CloudApiStandIn api = new CloudApiStandIn(Integer.parseInt(args[0]), args[1],
                Arrays.copyOfRange(args, 2, args.length));
        api.start();
        System.out.println("cloud API stand-in on http://127.0.0.1:" + api.getPort() + "/");
    }
}
