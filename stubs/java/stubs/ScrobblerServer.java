/*
 * STAND-IN: not part of the client. It plays the Last.fm submission service: the scrobbler's own
 * URL is fixed, so this server is given to the scrobbler as its HTTP proxy and answers the
 * handshake, now-playing and submission requests itself, printing each track it gets.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Usage: ScrobblerServer PORT USER PASSWORD. The handshake checks the user and the token
 * md5(md5(password) + t); the other requests check the session it gave.
 */
public class ScrobblerServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], args[2], System.out);
        System.out.println("Scrobbler service on proxy localhost:" + args[0] + " for user " + args[1]);
    }

    /**
     * Start the server on the loopback address; port 0 takes a free port. What it gets is printed
     * to out.
     */
    public static HttpServer start(int port, final String user, final String password, final PrintStream out) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final String[] session = new String[1];
        server.createContext("/", new HttpHandler() {

            public void handle(HttpExchange exchange) throws IOException {
                Map query = parse(exchange.getRequestURI().getRawQuery());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                for (int c = in.read(); c != -1; c = in.read()) {
                    body.write(c);
                }
                Map form = parse(body.toString("UTF-8"));
                String answer = "OK\n";
                if ("true".equals(query.get("hs"))) {
                    // Only the user and token are checked here; the Last.fm handshake also rejects
                    // a timestamp too far from its clock with BADTIME, which this never answers.
                    if (user.equals(query.get("u")) && md5(md5(password) + query.get("t")).equals(query.get("a"))) {
                        session[0] = Long.toHexString(new Random().nextLong());
                        String base = "http://localhost:" + server.getAddress().getPort();
                        answer = "OK\n" + session[0] + "\n" + base + "/nowplaying\n" + base + "/submission\n";
                    } else {
                        answer = "BADAUTH\n";
                    }
                    out.println("handshake for " + query.get("u") + ": " + answer.substring(0, answer.indexOf('\n')));
                } else if (session[0] == null || !session[0].equals(form.get("s"))) {
                    answer = "BADSESSION\n";
                } else if (exchange.getRequestURI().getPath().endsWith("/nowplaying")) {
                    out.println("now playing: " + track(form, ""));
                } else {
                    // Any path not ending in /nowplaying is taken as a submission, and missing
                    // fields print as null instead of being refused; the Last.fm service answers
                    // FAILED to a malformed request.
                    for (int i = 0; form.containsKey("a[" + i + "]"); i++) {
                        out.println("submitted: " + track(form, "[" + i + "]") + ", played at " + form.get("i[" + i + "]"));
                    }
                }
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        server.start();
        return server;
    }

    protected static String track(Map form, String index) {
        return form.get("a" + index) + " - " + form.get("t" + index) + " (" + form.get("b" + index) + ", " + form.get("l" + index) + " s)";
    }

    /**
     * @return the names and values of a query or form body
     */
    protected static Map parse(String encoded) throws IOException {
        Map values = new HashMap();
        String[] pairs = encoded != null ? encoded.split("&") : new String[0];
        for (int i = 0; i < pairs.length; i++) {
            int equals = pairs[i].indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pairs[i].substring(0, equals), "UTF-8"), URLDecoder.decode(pairs[i].substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    protected static String md5(String text) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
