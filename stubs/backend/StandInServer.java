/*
 * Stand-in for the app's servers (they can't be had here): one small program that answers every
 * host name the app uses, on the ports its URLs name, from state it keeps in memory. The host
 * names reach it through the hosts file stubs/hosts (-Djdk.net.hosts.file) and the https ones
 * trust its certificate through -Djavax.net.ssl.trustStore; both are set by pom.xml for tests.
 *
 * Start alone: java -cp target/classes backend.StandInServer
 * (SMS codes it "sends" are printed to its log.)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** One answer: status, content type and body. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** What arrived: method, path, the path's {names}, query and form fields, headers, body. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> vars = new LinkedHashMap<>();
        public final byte[] body;
        final HttpExchange exchange;

        Call(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath();
            this.body = body;
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    params.put(key, value);
                }
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String param(String name) {
            String value = params.get(name);
            return value != null ? value : vars.get(name);
        }
    }

    public interface Route {
        Reply answer(Call call) throws Exception;
    }

    private static final class Entry {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Route route;

        Entry(String method, Pattern pattern, List<String> names, Route route) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.route = route;
        }
    }

    private static StandInServer running;

    public final Store store = new Store();
    private final List<Entry> routes = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    /** Starts the server once per process and returns it. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            StandInServer server = new StandInServer();
            server.listen();
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server listening; password key modulus (dianshua.rsa.modulus): "
                + System.getProperty("dianshua.rsa.modulus"));
    }

    private StandInServer() {
        new JfPayGateway(this);
        new Shop(this);
        new Turnover(this);
        new Backend(this);
        new Tribes(this);
        new ShopMerchant(this);
        new Securities(this);
        new Goods(this);
        new Carts(this);
        new Orders(this);
        new Addresses(this);
        new PersonalCentre(this);
        new PaySdkServer(this);
    }

    /**
     * Registers a route; the template matches the end of the path ("unifiedAction.do",
     * "orders/{status}"), so the same route answers on every host and base path; one that starts
     * with "/" matches the whole path.
     */
    public void route(String method, String template, Route route) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(template);
        StringBuffer regex = new StringBuffer(template.startsWith("/") ? "^" : "(?:^|/)");
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(template.substring(last))).append("$");
        routes.add(new Entry(method, Pattern.compile(regex.toString()), names, route));
    }

    private void listen() throws Exception {
        SSLContext tls = SSLContext.getInstance("TLS");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("stub.tls.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.tls.keystore", "target/stub-tls/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        tls.init(kmf.getKeyManagers(), null, null);
        for (int port : new int[]{443, 8001, 8010, 8443, 9527, 12872}) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            serve(https);
        }
        for (int port : new int[]{80, 8094, 9090}) {
            serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        }
    }

    private void serve(HttpServer server) {
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        servers.add(server);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange, readAll(exchange.getRequestBody()));
            reply = Reply.text(404, "no route for " + call.method + " " + call.path);
            for (Entry entry : routes) {
                Matcher m = entry.pattern.matcher(call.path);
                if (entry.method.equals(call.method) && m.find()) {
                    for (int i = 0; i < entry.names.size(); i++) {
                        call.vars.put(entry.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
                    }
                    reply = entry.route.answer(call);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
