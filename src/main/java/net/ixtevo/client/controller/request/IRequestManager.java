/*
 * Abstracts the calls made to a library server. Every call names the server host and port and the
 * proxy host and port itself rather than relying on a stored connection. The password-taking calls
 * expect the password that was checked, or null when none is needed. Playlist songs are taken from
 * the library's song list, so loadLibrarySongs must have filled that list before loadPlaylistSongs
 * is called.
 */
package net.ixtevo.client.controller.request;

import java.util.List;

import net.ixtevo.client.controller.listeners.SongListLoadProgressListener;
import net.ixtevo.client.model.data.Database;
import net.ixtevo.client.model.data.list.SongList;
import net.ixtevo.client.model.playlist.IPlaylist;
import net.ixtevo.client.tools.FireflyClientException;

/**
 * Requests to a library server. The proxy host and port are blank for a direct connection; the
 * password is null when the server wants none.
 */
public interface IRequestManager {

    /**
     * Ask for compressed answers when the server can send them.
     */
    public void setUseHttpCompressionWhenPossible(boolean useHttpCompressionWhenPossible);

    /**
     * @return true when the server wants a password
     */
    public boolean isAuthenticationRequired(String host, int port, String proxyHost, String proxyPort) throws FireflyClientException;

    /**
     * @return true when the server accepts the password
     */
    public boolean checkAuthentication(String host, int port, String proxyHost, String proxyPort, String password) throws FireflyClientException;

    /**
     * Reads the server's database info; the authentication dialog uses its name, item count and
     * server version to fill the library info and the context.
     */
    public Database getDatabase(String host, int port, String proxyHost, String proxyPort, String password) throws FireflyClientException;

    /**
     * @return the server's playlists, IPlaylist objects without their songs; the first is the
     *         whole library
     */
    public List getPlaylists(String host, int port, String proxyHost, String proxyPort, String password) throws FireflyClientException;

    /**
     * Load every song of the library playlist into its song list.
     */
    public void loadLibrarySongs(String host, int port, String proxyHost, String proxyPort, String password, IPlaylist library, SongListLoadProgressListener listener) throws FireflyClientException;

    /**
     * Load the songs of a playlist into its song list, taking them from the library's songs.
     */
    public void loadPlaylistSongs(String host, int port, String proxyHost, String proxyPort, String password, SongList librarySongList, IPlaylist playlist, SongListLoadProgressListener listener) throws FireflyClientException;
}
