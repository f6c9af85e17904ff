/*
 * Manages a session with the Audioscrobbler scrobbling service: a handshake trades the configured
 * user name and a hashed password for a session id and two endpoint URLs, and nowPlaying and
 * submit then POST form-encoded track data to those URLs. The single shared instance keeps the
 * credentials, session id, URLs and two flags between calls. nowPlaying and submit first compare
 * the stored credentials with the current configuration, then handshake lazily whenever no session
 * id is held. Any non-OK reply to a track request clears the session id, so the next call
 * handshakes again. Registered listeners are told whenever credentials are reloaded from the
 * configuration.
 */
package net.ixtevo.client.plugins.lastfm.scrobbling;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.EventListenerList;

import net.ixtevo.client.Version;
import net.ixtevo.client.gui.context.Context;
import net.ixtevo.client.plugins.lastfm.LastFmInvalidCredentialsException;
import net.ixtevo.client.plugins.lastfm.events.LastFmCredentialsLoadedEvent;
import net.ixtevo.client.plugins.lastfm.listeners.LastFmCredentialsLoadedEventListener;
import net.ixtevo.client.tools.FireflyClientException;
import net.ixtevo.client.tools.HTTPTools;
import net.ixtevo.client.tools.MD5Encoder;

public class LastFmScrobblerRequestManager {

    /**
     * Headers sent with every request; they are built once in the constructor and handed to
     * HTTPTools for each connection.
     */
    private Map httpHeaders;

    private static final String CLIENT_ID = "ffc";
    private static final String CLIENT_VERSION = "0.1";
    /**
     * Handshake URL template; getScrobblerUrl substitutes each angle-bracket placeholder on every
     * handshake, so the timestamp and auth token are fresh each time.
     */
    private static final String SCROBBLER_URL =
            "http://post.audioscrobbler.com/?hs=true&p=1.2.1&c=<client-id>&v=<client-ver>&u=<user>" +
            "&t=<timestamp>&a=<auth>";

    private Context context;

    private String lastFmUsername;
    private String lastFmPassword;

    /**
     * Null means there is no usable session. A successful handshake sets it, and both
     * checkCredentials and any failed track request clear it, which makes nowPlaying and submit
     * handshake again.
     */
    private String scrobblerSessionId = null;
    /**
     * Set from the third line of the handshake reply; submissionUrl comes from the fourth.
     */
    private String nowPlayingUrl;
    private String submissionUrl;

    /**
     * Set when credentials are blank or rejected. While it is set and no session exists,
     * nowPlaying and submit return without contacting the service, until checkCredentials clears
     * it.
     */
    private boolean invalidCredentials = false;

    private static LastFmScrobblerRequestManager instance;
    /**
     * False until the first request, so the first checkCredentials call reloads the credentials
     * and fires the loaded event even if they are unchanged.
     */
    private boolean atLeastOneRequestSent = false;

    protected EventListenerList listenerList =new EventListenerList();

    private LastFmScrobblerRequestManager(Context context) {
        this.context = context;
        this.lastFmUsername = context.getConfig().getLastFmUsername();
        this.lastFmPassword = context.getConfig().getLastFmPassword();

        this.httpHeaders = new HashMap();
        this.httpHeaders.put("User-Agent", Version.getUserAgentId());
        this.httpHeaders.put("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Lazily creates the shared instance. The context is used only on the first call and later
     * arguments are ignored; the method is synchronized so that concurrent first calls create a
     * single instance.
     */
    public static synchronized LastFmScrobblerRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new LastFmScrobblerRequestManager(context);
        }
        return instance;
    }

    public void addLastFmCredentialsLoadedEventListener(LastFmCredentialsLoadedEventListener listener) {
        listenerList.add(LastFmCredentialsLoadedEventListener.class, listener);
    }

    public void removeLastFmCredentialsLoadedEventListener(LastFmCredentialsLoadedEventListener listener) {
        listenerList.remove(LastFmCredentialsLoadedEventListener.class, listener);
    }

    /**
     * EventListenerList keeps class/listener pairs in one flat array, so the loop steps by two,
     * checks the even slot for the listener type and calls the listener held in the odd slot.
     */
    protected void fireLastFmCredentialsLoad(LastFmCredentialsLoadedEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners first to last, notifying
        // those that are interested in this event
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == LastFmCredentialsLoadedEventListener.class) {
                ((LastFmCredentialsLoadedEventListener) listeners[i + 1]).onLastFmCredentialsLoad(e);
            }
        }
    }

    /**
     * Scrobbler hand shake
     */
    public void handShake(String proxyHost, String proxyPort) throws FireflyClientException {

        atLeastOneRequestSent = true;

        // Blank or missing credentials fail without any network call and set invalidCredentials,
        // which makes later track calls return silently instead of retrying.
        if (this.lastFmUsername == null || this.lastFmPassword == null ||
            this.lastFmUsername.trim().length() == 0 || this.lastFmPassword.trim().length() == 0) {
            invalidCredentials = true;
            throw new LastFmInvalidCredentialsException("[LastFm Scrobbler] Authentification credentials missing.");
        }

        HttpURLConnection con = null;
        try {
            URL url = new URL(getScrobblerUrl());

            con = HTTPTools.getUrlConnection(
                    url,
                    proxyHost,
                    proxyPort,
                    null,
                    null,
                    this.httpHeaders);

            // retrieving response body
            String data = this.getUrlConnectionStringContent(con);
            // The reply is line-based: the first line is a status word, and on OK the next three
            // lines carry the session id, the now-playing URL and the submission URL.
            String[] responseLines = data.split("\n");
            if (!"OK".equals(responseLines[0])) {
                if ("BANNED".equals(responseLines[0])) {
                    throw new FireflyClientException("[LastFm Scrobbler] Client banned.");
                }
                else if ("BADTIME".equals(responseLines[0])) {
                    throw new FireflyClientException("[LastFm Scrobbler] Wrong system clock.");
                }
                else if ("BADAUTH".equals(responseLines[0])) {
                    // Only BADAUTH marks the credentials as invalid; the other failures leave the
                    // flag alone, so a later call retries the handshake.
                    invalidCredentials = true;
                    throw new LastFmInvalidCredentialsException("[LastFm Scrobbler] Wrong credentials.");
                }
                else if ("FAILED".equals(responseLines[0])) {
                    throw new FireflyClientException("[LastFm Scrobbler] Handshake failed. " + responseLines[0]);
                }
                throw new FireflyClientException("[LastFm Scrobbler] Unexpected handshake error: " + responseLines[0]);
            }

            scrobblerSessionId = responseLines[1].trim();
            nowPlayingUrl = responseLines[2].trim();
            submissionUrl = responseLines[3].trim();

        } catch (MalformedURLException e) {
            throw new FireflyClientException(e, "[LastFm Scrobbler] Malformed url : " + getScrobblerUrl());
        } catch (IOException e) {
            throw new FireflyClientException(e, "[LastFm Scrobbler] IO exception while handshaking !");
        } finally {
            // Runs on success and on every failure path, including the exceptions thrown by the
            // status checks above.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Should be called when a track has begun its playback.
     *
     * @param track The track now playing.
     * @param proxyHost
     * @param proxyPort
     * @throws FireflyClientException
     */
    public void nowPlaying(LastFmTrack track, String proxyHost, String proxyPort) throws FireflyClientException {

        // Must run before the session check: a credential change clears the session id and the
        // invalid flag, so the code below handshakes with the new values.
        checkCredentials();

        // following inits aren't very clean
        atLeastOneRequestSent = true;

        // Handshake only when no session exists; if the stored credentials were already rejected,
        // skip silently rather than retry with them.
        if (scrobblerSessionId == null) {
            if (invalidCredentials) {
                return;
            }
            // handShake throws on failure, so reaching the next step means nowPlayingUrl and the
            // session id are set.
            handShake(proxyHost, proxyPort);
        }

        HttpURLConnection con = null;
        try {

            URL url = new URL(nowPlayingUrl);

            con = HTTPTools.getUrlConnection(
                    url,
                    proxyHost,
                    proxyPort,
                    null,
                    null,
                    this.httpHeaders);
            con.setRequestMethod("POST");

            String postData = getPostDataForNowPlaying(track);

            con.setDoOutput(true);
            // The body is written as UTF-8 bytes; its text fields were already URL-encoded in
            // getPostDataForNowPlaying.
            OutputStream os = con.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);
            bos.write(postData.getBytes("UTF-8"));
            bos.flush();
            bos.close();

            // retrieving response body
            String data = this.getUrlConnectionStringContent(con);
            String[] responseLines = data.split("\n");
            // Any non-OK status, not only BADSESSION, drops the session, so the next call starts
            // with a fresh handshake.
            if (!"OK".equals(responseLines[0])) {
                if ("BADSESSION".equals(responseLines[0])) {
                    scrobblerSessionId = null;
                    throw new FireflyClientException("[LastFm Scrobbler] Bad session id.");
                }
                scrobblerSessionId = null;
                throw new FireflyClientException("[LastFm Scrobbler] Now playing failed : " + responseLines[0]);
            }

        } catch (IOException e) {
            throw new FireflyClientException(e, "[LastFm Scrobbler] IOException while submitting a NOW_PLAYING request !");
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Submits the given queued tracks.
     *
     * @param queue
     * @param proxyHost
     * @param proxyPort
     * @throws FireflyClientException
     */
    public void submit(LastFmTrack[] queue, String proxyHost, String proxyPort) throws FireflyClientException {

        // Follows the same sequence as nowPlaying: credential check, lazy handshake, POST of the
        // body, then the status check.
        checkCredentials();

        // following inits aren't very clean
		atLeastOneRequestSent = true;

        if (scrobblerSessionId == null) {
            if (invalidCredentials) {
                return;
            }
            handShake(proxyHost, proxyPort);
        }

        HttpURLConnection con = null;
        try {
            URL url = new URL(submissionUrl);

            con = HTTPTools.getUrlConnection(
                    url,
                    proxyHost,
                    proxyPort,
                    null,
                    null,
                    this.httpHeaders);

            // All queued tracks go into one body, so a single status reply covers the whole batch.
            String postData = getPostDataForSubmission(queue);

            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);
            bos.write(postData.getBytes("UTF-8"));
            bos.flush();
            bos.close();

            // retrieving response body
            String data = this.getUrlConnectionStringContent(con);
            String[] responseLines = data.split("\n");
            // On failure the whole batch counts as failed. The queue array is not changed here, so
            // whether to resend it is left to the caller.
            if (!"OK".equals(responseLines[0])) {
                if ("BADSESSION".equals(responseLines[0])) {
                    scrobblerSessionId = null;
                    throw new FireflyClientException("[LastFm Scrobbler] Bad session id.");
                }
                scrobblerSessionId = null;
                throw new FireflyClientException("[LastFm Scrobbler] Submission failed : " + responseLines[0]);
            }

        } catch (IOException e) {
            throw new FireflyClientException(e, "[LastFm Scrobbler] IOException while submitting tracks !");
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Reloads credentials from the configuration when they differ from the stored ones, or before
     * the first request. Example: the user name is changed in the preferences from old to new; the
     * next nowPlaying call stores new, clears the session and the invalid flag, and fires the
     * loaded event, so the handshake that follows uses new.
     */
    private void checkCredentials() {
        if (!context.getConfig().getLastFmUsername().equals(lastFmUsername) ||
            !context.getConfig().getLastFmPassword().equals(lastFmPassword) ||
            !atLeastOneRequestSent) {
            lastFmUsername = context.getConfig().getLastFmUsername();
            lastFmPassword = context.getConfig().getLastFmPassword();
            // disconnecting to force new handshake
            scrobblerSessionId = null;

            // setting invalidCredentials to false to see if service answers OK
            invalidCredentials = false;
            
            // firing credentials loaded event to notify loading of the preferences
	    	fireLastFmCredentialsLoad(new LastFmCredentialsLoadedEvent(lastFmUsername, lastFmPassword));
        }
    }

    /**
     * Reads the whole response body as a string. getResponseCode is called first so that the
     * request is sent and the reply headers are read before Content-Type is inspected.
     */
    private String getUrlConnectionStringContent(URLConnection con) throws FireflyClientException {
        try {

            ((HttpURLConnection) con).getResponseCode();

            String encoding = "UTF-8";
            String contentType = con.getHeaderField("Content-Type");
            if (contentType != null) {
                // Example: a Content-Type of "text/plain; charset=ISO-8859-1" finds "charset=",
                // and skipping its 8 characters leaves "ISO-8859-1". With no charset present,
                // UTF-8 is used.
                int index = contentType.indexOf("charset=");
                if (index != -1) {
                    encoding = contentType.substring(index + 8).trim();
                }
            }


            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // making sure we don't get NPE if no response body is present
            if (con.getInputStream() != null) {

                BufferedInputStream bis = new BufferedInputStream(con.getInputStream());

                // Copies the body byte by byte into memory; the buffered stream keeps this from
                // becoming one socket read per byte.
                for (int c = bis.read(); c != -1; c = bis.read()) {
                    baos.write(c);
                }

                bis.close();
            }

            return baos.toString(encoding);

        } catch (IOException e) {
            throw new FireflyClientException(e, "[LastFm Scrobbler] IOException while reading response !");
        }
    }

    private String getScrobblerUrl() throws FireflyClientException {

        // Unix time in seconds. Example: 1200000000123 ms gives the stamp 1200000000.
        String stamp = "" + (new Date().getTime() / 1000);

        // The auth token is the MD5 of (MD5 of the password followed by the stamp), and the server
        // checks it against the same value sent in t=, so both must come from this one stamp.
        return SCROBBLER_URL
            .replaceAll("<client-id>", CLIENT_ID)
            .replaceAll("<client-ver>", CLIENT_VERSION)
            .replaceAll("<user>", lastFmUsername)
            .replaceAll("<timestamp>", stamp)
            .replaceAll("<auth>", MD5Encoder.encode(MD5Encoder.encode(lastFmPassword) + stamp));
    }

    private String getPostDataForNowPlaying(LastFmTrack item) {

        // The session id from the last handshake is appended unencoded. Text fields are
        // URL-encoded, while numeric fields and empty placeholders are appended as they are.
        // Example: s=ID&a=Some+Artist&t=Title&b=&l=215&n=&m=
        String body = "s=" + scrobblerSessionId + "&";

        try {

            body += "a=" + URLEncoder.encode(item.getArtist(), "UTF-8");

            body += "&t=" + URLEncoder.encode(item.getTrackTitle(), "UTF-8");

            body += "&b=" + URLEncoder.encode(item.getAlbum(), "UTF-8");

            body += "&l=" + item.getTrackDuration();

            body += "&n=" + item.getTrackNumber();

            body += "&m=" + item.getMusicBrainzTrackId();

        } catch (UnsupportedEncodingException e) {
            // ignoring
        }

        return body;
    }

    private String getPostDataForSubmission(LastFmTrack[] items) {

        // Each track's fields carry its zero-based index in brackets, and "&" separates tracks but
        // is not added after the last one. Example with two tracks:
        // s=ID&a[0]=...&m[0]=&a[1]=...&m[1]= . An empty array yields "s=ID&".
        String body = "s=" + scrobblerSessionId + "&";


        try {
            for (int i=0; i < items.length; i++) {

                body += "a[" + i + "]=" + URLEncoder.encode(items[i].getArtist(), "UTF-8");

                body += "&t[" + i + "]=" + URLEncoder.encode(items[i].getTrackTitle(), "UTF-8");

                // Scrobble time in seconds since the epoch, taken from LastFmTrack.
                body += "&i[" + i + "]=" + items[i].getScrobbleTime();

                body += "&o[" + i + "]=" + items[i].getSource();

                body += "&r[" + i + "]=" + items[i].getRating();

                body += "&l[" + i + "]=" + items[i].getTrackDuration();

                body += "&b[" + i + "]=" + URLEncoder.encode(items[i].getAlbum(), "UTF-8");

                body += "&n[" + i + "]=" + items[i].getTrackNumber();

                body += "&m[" + i + "]=" + items[i].getMusicBrainzTrackId();

                if (i < items.length - 1) {
                    body += "&";
                }
            }
        }  catch (UnsupportedEncodingException e) {
            // ignoring
        }

        return body;
    }
}
