/*
 * Runs RSPRequestManager against a local RSP server that serves one library file, with an optional
 * password. The tests follow the order a client uses: check whether authentication is required,
 * read the database, list the playlists, load the library's songs, then load a playlist's songs
 * from them. The test itself is the progress listener and keeps every event it receives. JUnit
 * makes a new instance for each test, so the manager and the event list start fresh every time.
 */
package net.ixtevo.client.http.protocol.rsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ixtevo.client.controller.events.SongListLoadProgressEvent;
import net.ixtevo.client.controller.listeners.SongListLoadProgressListener;
import net.ixtevo.client.model.data.Database;
import net.ixtevo.client.model.data.Song;
import net.ixtevo.client.model.data.list.SongList;
import net.ixtevo.client.model.playlist.IPlaylist;
import net.ixtevo.client.tools.FireflyClientException;

import org.junit.After;
import org.junit.Test;

import stubs.RspServer;

import com.sun.net.httpserver.HttpServer;

public class RSPRequestManagerTest implements SongListLoadProgressListener {

    private HttpServer server;

    private RSPRequestManager manager = new RSPRequestManager();

    private List events = new ArrayList();

    public void onProgressChange(SongListLoadProgressEvent e) {
        events.add(e);
    }

    private int startServer(String password) throws Exception {
        server = RspServer.start(0, new File("stubs/library.txt"), password);
        // Port 0 picks a free port, and the real one is returned for the calls.
        return server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void loadsTheLibraryAndItsPlaylistThroughTheFilters() throws Exception {
        int port = startServer(null);
        // With no server password, no authentication is required, and null is passed as the
        // password below.
        assertFalse(manager.isAuthenticationRequired("localhost", port, "", ""));

        Database database = manager.getDatabase("localhost", port, "", "", null);
        assertEquals("Stand-in Library", database.getDatabaseName());
        // The item count is the library's 5 songs, the same number the load below yields.
        assertEquals(5, database.getDatabaseItemsCount());
        assertEquals("stand-in 0.1", database.getServerVersion());

        List playlists = manager.getPlaylists("localhost", port, "", "", null);
        // The library comes first in the list, then the server's one playlist.
        assertEquals(2, playlists.size());
        IPlaylist library = (IPlaylist) playlists.get(0);
        IPlaylist evening = (IPlaylist) playlists.get(1);
        assertEquals("Evening", evening.getName());

        // Fills the library's own song list in place and reports progress to this test.
        manager.loadLibrarySongs("localhost", port, "", "", null, library, this);
        SongList songs = library.getSongList();
        assertEquals(5, songs.size());
        Song soWhat = songs.get(0);
        assertEquals("So What", soWhat.getTitle());
        assertEquals("Miles Davis", soWhat.getArtistAlbum());
        assertEquals("Kind of Blue", soWhat.getAlbum());
        assertEquals("1959", soWhat.getYear());
        assertEquals(562000, soWhat.getTime());
        // a compilation is listed under "Various Artists"; a blank artist becomes "", a blank genre stays unset
        assertEquals("Various Artists", songs.getSongByDatabaseId(4).getArtistAlbum());
        assertEquals("Seals and Crofts", songs.getSongByDatabaseId(4).getArtist());
        assertEquals("", songs.getSongByDatabaseId(5).getArtist());
        assertNull(songs.getSongByDatabaseId(5).getGenre());
        // the total first, then each song loaded
        assertEquals(5, ((SongListLoadProgressEvent) events.get(0)).getTotal());
        assertEquals(5, ((SongListLoadProgressEvent) events.get(events.size() - 1)).getLoaded());

        // the playlist's ids are found among the library's songs; id 42, not there, is skipped
        manager.loadPlaylistSongs("localhost", port, "", "", null, songs, evening, this);
        assertEquals(3, evening.getSongList().size());
        // == checks identity: the playlist holds the very Song objects of the library, not copies.
        assertTrue(evening.getSongList().get(0) == songs.getSongByDatabaseId(2));
        assertTrue(evening.getSongList().get(2) == songs.getSongByDatabaseId(5));
    }

    @Test
    public void readsGzipAnswers() throws Exception {
        int port = startServer(null);
        // Asks for compressed answers. The test only checks that the songs still come through.
        manager.setUseHttpCompressionWhenPossible(true);
        IPlaylist library = (IPlaylist) manager.getPlaylists("localhost", port, "", "", null).get(0);
        manager.loadLibrarySongs("localhost", port, "", "", null, library, this);
        assertEquals(5, library.getSongList().size());
    }

    @Test
    public void passwordRefusalsAndAStoppedServer() throws Exception {
        int port = startServer("secret");
        // checkAuthentication reports a password's acceptance as a boolean, while getDatabase with
        // a refused password throws.
        assertTrue(manager.isAuthenticationRequired("localhost", port, "", ""));
        assertFalse(manager.checkAuthentication("localhost", port, "", "", "wrong"));
        assertTrue(manager.checkAuthentication("localhost", port, "", "", "secret"));
        assertEquals("Stand-in Library", manager.getDatabase("localhost", port, "", "", "secret").getDatabaseName());
        try {
            manager.getDatabase("localhost", port, "", "", "wrong");
            fail("a refused password must fail the request");
        } catch (FireflyClientException expected) {
        }

        // Stopped with delay 0, the server no longer answers, and the connection failure comes out
        // as FireflyClientException.
        server.stop(0);
        try {
            manager.isAuthenticationRequired("localhost", port, "", "");
            fail("a server that is not running must fail the request");
        } catch (FireflyClientException expected) {
        }
    }
}
