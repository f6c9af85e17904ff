/*
 * Builds an HttpURLConnection that is opened but not yet connected, so request properties can
 * still be set. It goes through an HTTP proxy when one is given and already carries Basic
 * authorization and the caller's headers, leaving callers only to send and read.
 */
package net.ixtevo.client.tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

/**
 * HTTP helpers.
 */
public class HTTPTools {

    /**
     * Open a connection to the given URL, through the HTTP proxy when a proxy host is given.
     *
     * @param user     the user for Basic authorization, null for none
     * @param password the password for Basic authorization, null to send no authorization
     * @param headers  request headers, name to value
     */
    public static HttpURLConnection getUrlConnection(URL url, String proxyHost, String proxyPort, String user, String password, Map headers) throws IOException {
        HttpURLConnection con;
        // A null or blank proxy host means a direct connection. The host is trimmed before use.
        if (proxyHost != null && proxyHost.trim().length() > 0) {
            // When a proxy host is given, the port must be a numeric string, or parseInt throws.
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost.trim(), Integer.parseInt(proxyPort.trim())));
            con = (HttpURLConnection) url.openConnection(proxy);
        } else {
            con = (HttpURLConnection) url.openConnection();
        }
        if (password != null) {
            // A null user becomes empty, so a null user with the password "secret" sends the
            // Base64 of ":secret".
            String credentials = (user != null ? user : "") + ":" + password;
            con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
        }
        // headers must not be null. An empty map adds nothing.
        for (Iterator i = headers.entrySet().iterator(); i.hasNext();) {
            Map.Entry header = (Map.Entry) i.next();
            con.setRequestProperty((String) header.getKey(), (String) header.getValue());
        }
        return con;
    }
}
