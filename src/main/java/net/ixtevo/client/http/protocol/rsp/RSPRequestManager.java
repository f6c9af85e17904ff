/*
 * Sends GET requests to an RSP server and hands the XML answers to SAX filters that fill the
 * model. Every call goes through send; the authentication checks look only at the status, while
 * load also treats a refused password as an error. getPlaylists returns playlists without songs,
 * loadLibrarySongs then fills the library's song list with full song data, and loadPlaylistSongs
 * asks only for ids and gives the filter that list to use. The compression flag is read on each
 * request.
 */
package net.ixtevo.client.http.protocol.rsp;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParserFactory;

import net.ixtevo.client.Version;
import net.ixtevo.client.controller.listeners.SongListLoadProgressListener;
import net.ixtevo.client.controller.request.IRequestManager;
import net.ixtevo.client.http.protocol.rsp.filters.InfoXmlFilter;
import net.ixtevo.client.http.protocol.rsp.filters.LightSongsXmlFilter;
import net.ixtevo.client.http.protocol.rsp.filters.PlaylistsXmlFilter;
import net.ixtevo.client.http.protocol.rsp.filters.SongsXmlFilter;
import net.ixtevo.client.model.data.Database;
import net.ixtevo.client.model.data.list.SongList;
import net.ixtevo.client.model.playlist.IPlaylist;
import net.ixtevo.client.tools.FireflyClientException;
import net.ixtevo.client.tools.HTTPTools;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Requests to a server speaking RSP: XML answers to GET requests under /rsp/, with Basic
 * authorization when the server has a password.
 */
public class RSPRequestManager implements IRequestManager {

    /**
     * Off until set; when on, each request asks for gzip.
     */
    protected boolean useHttpCompressionWhenPossible = false;

    public void setUseHttpCompressionWhenPossible(boolean useHttpCompressionWhenPossible) {
        this.useHttpCompressionWhenPossible = useHttpCompressionWhenPossible;
    }

    public boolean isAuthenticationRequired(String host, int port, String proxyHost, String proxyPort) throws FireflyClientException {
        // Sent with no password, so 401 means one is needed; any status other than 200 or 401
        // throws in send.
        return send(host, port, "/rsp/info", proxyHost, proxyPort, null, null) == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    public boolean checkAuthentication(String host, int port, String proxyHost, String proxyPort, String password) throws FireflyClientException {
        // 200 gives true and 401 false.
        return send(host, port, "/rsp/info", proxyHost, proxyPort, password, null) == HttpURLConnection.HTTP_OK;
    }

    public Database getDatabase(String host, int port, String proxyHost, String proxyPort, String password) throws FireflyClientException {
        InfoXmlFilter filter = new InfoXmlFilter();
        // load rather than send, so a refused password throws instead of returning an empty
        // database.
        load(host, port, "/rsp/info", proxyHost, proxyPort, password, filter);
        return filter.getDatabase();
    }

    public List getPlaylists(String host, int port, String proxyHost, String proxyPort, String password) throws FireflyClientException {
        PlaylistsXmlFilter filter = new PlaylistsXmlFilter();
        load(host, port, "/rsp/db", proxyHost, proxyPort, password, filter);
        return filter.getPlaylists();
    }

    public void loadLibrarySongs(String host, int port, String proxyHost, String proxyPort, String password, IPlaylist library, SongListLoadProgressListener listener) throws FireflyClientException {
        SongsXmlFilter filter = new SongsXmlFilter(library.getSongList());
        filter.addSongListLoadProgressListener(listener);
        // type=full asks for every field of every song; the filter fills the library's own song
        // list and reports to listener.
        load(host, port, "/rsp/db/" + library.getId() + "?type=full", proxyHost, proxyPort, password, filter);
    }

    public void loadPlaylistSongs(String host, int port, String proxyHost, String proxyPort, String password, SongList librarySongList, IPlaylist playlist, SongListLoadProgressListener listener) throws FireflyClientException {
        LightSongsXmlFilter filter = new LightSongsXmlFilter(librarySongList, playlist);
        filter.addSongListLoadProgressListener(listener);
        // type=id asks only for song ids; the filter gets librarySongList to look them up in, so
        // the library must be loaded first.
        load(host, port, "/rsp/db/" + playlist.getId() + "?type=id", proxyHost, proxyPort, password, filter);
    }

    /**
     * Send a request whose answer must be read: a refused password is an error too.
     */
    protected void load(String host, int port, String path, String proxyHost, String proxyPort, String password, XMLFilterImpl filter) throws FireflyClientException {
        if (send(host, port, path, proxyHost, proxyPort, password, filter) == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new FireflyClientException("The server " + host + ":" + port + " refused the password.");
        }
    }

    /**
     * Send a GET request and, when the server answers OK and a filter is given, parse the answer
     * through it.
     *
     * @return the HTTP status: OK or UNAUTHORIZED, any other is an error
     */
    protected int send(String host, int port, String path, String proxyHost, String proxyPort, String password, XMLFilterImpl filter) throws FireflyClientException {
        Map headers = new HashMap();
        headers.put("User-Agent", Version.getUserAgentId());
        if (useHttpCompressionWhenPossible) {
            headers.put("Accept-Encoding", "gzip");
        }
        HttpURLConnection con = null;
        try {
            con = HTTPTools.getUrlConnection(new URL("http", host, port, path), proxyHost, proxyPort, null, password, headers);
            // getResponseCode sends the request and waits for the status.
            int code = con.getResponseCode();
            // Only a 200 with a filter is parsed; the authentication checks pass no filter and
            // read nothing more.
            if (code == HttpURLConnection.HTTP_OK && filter != null) {
                InputStream in = con.getInputStream();
                // The server may ignore Accept-Encoding, so the answer's own encoding decides
                // whether to unpack it.
                if ("gzip".equalsIgnoreCase(con.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                // A fresh parser per request becomes the filter's parent, so parsing through the
                // filter feeds the filter's handlers.
                filter.setParent(SAXParserFactory.newInstance().newSAXParser().getXMLReader());
                filter.parse(new InputSource(in));
            } else if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_UNAUTHORIZED) {
                // For example 404 on /rsp/db throws here, while 401 is returned for the caller to
                // judge.
                throw new FireflyClientException("The server " + host + ":" + port + " answered " + code + " to " + path);
            }
            return code;
        } catch (FireflyClientException e) {
            // Rethrown as is so the next catch doesn't wrap it a second time.
            throw e;
        } catch (Exception e) {
            // Network, URL and parser errors all come out as FireflyClientException, with the
            // original passed along.
            throw new FireflyClientException(e, "Request " + path + " to " + host + ":" + port + " failed: " + e);
        } finally {
            // Closed on every path: success, 401 and error alike.
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
