// Stands in for the shop's HTTP server (the real one cannot be reached here): the /Api/... paths
// that the app calls (under Data.api; the README lists the few added for screens written here),
// served on 127.0.0.1 from in-memory state seeded from shop-data.json.
package shopstub;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The shop's server as the app calls it. Each {@link #start} gets fresh state from shop-data.json.
 *
 * <p>Seeded logins (username = phone, plain password; the app sends its SHA-1 hex):
 * <ul>
 * <li>13800000001 / "123456": 清泉水站, approved (state "1"), userId "1": orders in every state,
 *     products of 农夫山泉 and 怡宝, brand licences, bonuses, invite code QQ8K2M, no bank card saved.</li>
 * <li>13800000002 / "654321": 甘露水店, not yet approved (state "0"), userId "2": no orders, products or licences.</li>
 * <li>13800000003 / "111111": 山泉送水, approved, userId "3": the most points (rank 1), a bank card saved.</li>
 * </ul>
 * SMS codes are printed to stdout and readable with {@link #lastCode}.
 */
public final class ShopServer {

    /** One request's parameters: query string, form fields and multipart text fields together. */
    public static final class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, FilePart> files = new HashMap<>();

        /** The parameter's value, "" when absent. */
        String get(String name) { return params.getOrDefault(name, ""); }

        boolean has(String name) { return params.containsKey(name); }
    }

    /** A file part of a multipart request: its name and size; the bytes themselves are not kept. */
    public static final class FilePart {
        final String filename;
        final long bytes;

        FilePart(String filename, long bytes) { this.filename = filename; this.bytes = bytes; }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final ShopState state;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Function<Request, Object>> routes = new LinkedHashMap<>();

    private ShopServer(ShopState state, HttpServer server) {
        this.state = state;
        this.server = server;
        ShopState s = state;
        routes.put("/Api/User/login", s::login);
        routes.put("/Api/User/code", s::code);
        routes.put("/Api/User/codecheck", s::codecheck);
        routes.put("/Api/User/reg", s::reg);
        routes.put("/Api/User/codeforget", s::codeforget);
        routes.put("/Api/User/passreset", s::passreset);
        routes.put("/Api/User/passmodify", s::passmodify);
        routes.put("/Api/User/usercenter", s::usercenter);
        routes.put("/Api/User/info", s::info);
        routes.put("/Api/User/getdistrict", s::getdistrict);
        routes.put("/Api/User/infoedit", s::infoedit);
        routes.put("/Api/User/rank", s::rank);
        routes.put("/Api/User/brandlic", s::brandlic);
        routes.put("/Api/User/comWallet", s::comWallet);
        routes.put("/Api/User/bankInfo", s::bankInfo);
        routes.put("/Api/User/bank", s::bank);
        routes.put("/Api/User/withdrawPayType", s::withdrawPayType);
        routes.put("/Api/User/incomeList", s::incomeList);
        routes.put("/Api/User/curTimeStatus", s::curTimeStatus);
        routes.put("/Api/User/switchCom", s::switchCom);
        routes.put("/Api/User/feedback", s::feedback);
        routes.put("/Api/User/getInvite", s::getInvite);
        routes.put("/Api/User/putInvite", s::putInvite);
        routes.put("/Api/User/noticeList", s::noticeList);
        routes.put("/Api/User/upShenfen", r -> s.upload(r, "isshenfen", "zheng", "fan"));
        routes.put("/Api/User/upYingye", r -> s.upload(r, "isyingye", "image"));
        routes.put("/Api/User/upShipin", r -> s.upload(r, "isshipin", "image"));
        routes.put("/Api/Biz/deal", s::deal);
        routes.put("/Api/Biz/dealdeliver", s::dealdeliver);
        routes.put("/Api/Biz/dealInfo", s::dealInfo);
        routes.put("/Api/Biz/dealhistory", s::dealhistory);
        routes.put("/Api/Biz/selectBrandname", s::selectBrandname);
        routes.put("/Api/Biz/remark", s::remark);
        routes.put("/Api/Biz/bonusList", s::bonusList);
        routes.put("/Api/Biz/brand", s::brand);
        routes.put("/Api/Biz/delwater", s::delwater);
        routes.put("/Api/Biz/recycle", s::recycle);
        routes.put("/Api/Biz/searchList", s::searchList);
        routes.put("/Api/Biz/water", s::water);
        routes.put("/Api/Biz/wateredit", s::wateredit);
        routes.put("/Api/Biz/waterdel", s::waterdel);
        routes.put("/Api/BaseInfo/Base", s::base);
        routes.put("/Api/AboutUs/findAboutUs", s::findAboutUs);
        executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "shopstub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
    }

    /** Starts a server on 127.0.0.1 with fresh seed data; port 0 takes any free port. */
    public static ShopServer start(int port) {
        try {
            ShopServer s = new ShopServer(load(), HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT", the value for Data.api. */
    public String url() { return "http://127.0.0.1:" + port(); }

    public int port() { return server.getAddress().getPort(); }

    /** The latest SMS code made for this phone (by /Api/User/code or /codeforget), or null. */
    public String lastCode(String phone) {
        synchronized (state) {
            return state.codes.get(phone);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    private static ShopState load() throws IOException {
        try (InputStream in = ShopServer.class.getResourceAsStream("shop-data.json")) {
            if (in == null) throw new IOException("shop-data.json is not on the classpath next to ShopServer");
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            return GSON.fromJson(reader, ShopState.class);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Function<Request, Object> route = routes.get(ex.getRequestURI().getPath());
            if (route == null) {
                send(ex, 404, GSON.toJson(ShopState.err("no such path")));
                return;
            }
            Request r = new Request();
            parseForm(ex.getRequestURI().getRawQuery(), r);
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(contentType), r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r);
            }
            String json;
            synchronized (state) {   // the reply shares objects with the state: write it under the lock
                json = GSON.toJson(route.apply(r));
            }
            send(ex, 200, json);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, GSON.toJson(ShopState.err("server error: " + e)));
        } finally {
            ex.close();
        }
    }

    /**
     * Writes the reply as JSON with every non-ASCII character escaped (\\uXXXX): the app decodes
     * bodies with new String(bytes), the platform charset, and pure ASCII reads the same in any.
     */
    private static void send(HttpExchange ex, int status, String json) throws IOException {
        StringBuilder sb = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        byte[] bytes = sb.toString().getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** application/x-www-form-urlencoded (also a query string), UTF-8. */
    private static void parseForm(String encoded, Request r) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            r.params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) return unquote(piece.substring("boundary=".length()));
        }
        throw new IllegalArgumentException("multipart request without a boundary");
    }

    private static String unquote(String s) {
        s = s.trim();
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    /**
     * multipart/form-data: each part starts after "--boundary" CRLF, has headers up to a blank
     * line and ends before CRLF "--boundary". A part with a filename is a file (only its size is
     * kept); any other part is a UTF-8 text field.
     */
    private static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        while (pos >= 0) {
            int start = pos + first.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;   // closing delimiter
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int headersEnd = indexOf(body, blankLine, start);
            if (headersEnd < 0) break;
            int dataStart = headersEnd + blankLine.length;
            int dataEnd = indexOf(body, next, dataStart);
            if (dataEnd < 0) break;
            String name = null, filename = null;
            for (String header : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (!header.toLowerCase().startsWith("content-disposition:")) continue;
                for (String piece : header.substring(header.indexOf(':') + 1).split(";")) {
                    piece = piece.trim();
                    if (piece.startsWith("name=")) name = unquote(piece.substring(5));
                    else if (piece.startsWith("filename=")) filename = unquote(piece.substring(9));
                }
            }
            if (name != null) {
                if (filename != null) r.files.put(name, new FilePart(filename, dataEnd - dataStart));
                else r.params.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
            }
            pos = dataEnd + 2;   // at the "--boundary" after the CRLF
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
