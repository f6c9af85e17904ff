/*
 * STAND-IN: not part of the client. It plays the music library server that the client speaks RSP
 * to, serving the requests the client sends from a small plain-text library file (see
 * stubs/library.txt), read again at each request.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Usage: RspServer PORT LIBRARY_FILE [PASSWORD]. Answers GET /rsp/info, /rsp/db and
 * /rsp/db/ID?type=full|id; with a password, 401 to a request without it; gzip when asked.
 */
public class RspServer {

    /**
     * Song fields, in the order of a song line of the library file.
     */
    protected static final String[] SONG_TAGS = new String[]{"id", "title", "artist", "album", "genre", "year", "track", "disc", "song_length", "file_size", "compilation", "type"};

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? args[2] : null);
        System.out.println("RSP server on http://localhost:" + args[0] + "/rsp/" + (args.length > 2 ? " with a password" : ""));
    }

    /**
     * Start the server on the loopback address; port 0 takes a free port.
     */
    public static HttpServer start(int port, final File libraryFile, final String password) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rsp/", new HttpHandler() {

            public void handle(HttpExchange exchange) throws IOException {
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                if (password != null && (authorization == null || !authorization.startsWith("Basic ")
                        || !new String(Base64.getDecoder().decode(authorization.substring(6)), "UTF-8").endsWith(":" + password))) {
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"RSP\"");
                    exchange.sendResponseHeaders(401, -1);
                    exchange.close();
                    return;
                }
                String answer = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery(), libraryFile);
                if (answer == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
                boolean gzip = acceptEncoding != null && acceptEncoding.indexOf("gzip") >= 0;
                if (gzip) {
                    exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                }
                exchange.sendResponseHeaders(200, 0);
                OutputStream out = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody();
                out.write(answer.getBytes("UTF-8"));
                out.close();
            }
        });
        server.start();
        return server;
    }

    /**
     * @return the XML answer to the request, null for an unknown one
     */
    protected static String answer(String path, String query, File libraryFile) throws IOException {
        String name = "";
        List songs = new ArrayList();
        List playlists = new ArrayList();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(libraryFile), "UTF-8"));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (line.startsWith("name=")) {
                name = line.substring(5).trim();
            } else if (line.startsWith("song=")) {
                songs.add(line.substring(5).split("\\|", -1));
            } else if (line.startsWith("playlist=")) {
                playlists.add(line.substring(9).split("\\|", -1));
            }
        }
        reader.close();

        StringBuffer xml = new StringBuffer();
        if (path.equals("/rsp/info")) {
            status(xml, 0);
            // The protocol and server versions are fixed strings here, whatever the request; a
            // real server reports its own.
            xml.append("<info>").append(element("count", "" + songs.size())).append(element("rsp-version", "2.0"))
                    .append(element("server-version", "stand-in 0.1")).append(element("name", name)).append("</info>");
        } else if (path.equals("/rsp/db")) {
            status(xml, playlists.size() + 1);
            xml.append("<playlists>").append(playlist("1", name, songs.size()));
            for (int i = 0; i < playlists.size(); i++) {
                String[] playlist = (String[]) playlists.get(i);
                xml.append(playlist(playlist[0], playlist[1], playlist[2].split(",").length));
            }
            xml.append("</playlists>");
        } else if (path.startsWith("/rsp/db/")) {
            String playlistId = path.substring(8);
            List items = new ArrayList();
            if (playlistId.equals("1")) {
                for (int i = 0; i < songs.size(); i++) {
                    items.add(((String[]) songs.get(i))[0]);
                }
            }
            for (int i = 0; i < playlists.size(); i++) {
                if (((String[]) playlists.get(i))[0].equals(playlistId)) {
                    items.addAll(Arrays.asList(((String[]) playlists.get(i))[2].split(",")));
                }
            }
            if (items.isEmpty() && !playlistId.equals("1")) {
                return null;
            }
            // Only a query of exactly type=full gives full items here, so type=full next to any
            // other parameter gives bare ids, and all other parameters are ignored.
            boolean full = "type=full".equals(query);
            status(xml, items.size());
            xml.append("<items>");
            for (int i = 0; i < items.size(); i++) {
                String songId = ((String) items.get(i)).trim();
                xml.append("<item>").append(full ? "" : element("id", songId));
                for (int s = 0; full && s < songs.size(); s++) {
                    String[] song = (String[]) songs.get(s);
                    for (int f = 0; song[0].equals(songId) && f < SONG_TAGS.length; f++) {
                        xml.append(element(SONG_TAGS[f], song[f]));
                    }
                }
                xml.append("</item>");
            }
            xml.append("</items>");
        } else {
            return null;
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + xml + "</response>";
    }

    protected static void status(StringBuffer xml, int records) {
        xml.append("<status>").append(element("errorcode", "0")).append(element("errorstring", "")).append(element("records", "" + records))
                .append(element("totalrecords", "" + records)).append("</status>");
    }

    protected static String playlist(String id, String title, int items) {
        return "<playlist>" + element("id", id) + element("title", title) + element("type", "0") + element("items", "" + items) + "</playlist>";
    }

    protected static String element(String tag, String value) {
        return "<" + tag + ">" + value.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") + "</" + tag + ">";
    }
}
