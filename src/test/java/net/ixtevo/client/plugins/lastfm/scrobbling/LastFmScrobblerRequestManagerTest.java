/*
 * Drives the Last.fm scrobbler against a local server that accepts one username and password. The
 * server prints a line to a shared buffer for each handshake, now-playing notice and submission,
 * and the tests compare that buffer with the expected text. The scrobbler picks up credentials the
 * tests set on the shared config after it was created, so each test sets them first and clears the
 * buffer before the calls it checks.
 */
package net.ixtevo.client.plugins.lastfm.scrobbling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.ixtevo.client.gui.context.Config;
import net.ixtevo.client.gui.context.Context;
import net.ixtevo.client.plugins.lastfm.LastFmInvalidCredentialsException;
import net.ixtevo.client.plugins.lastfm.events.LastFmCredentialsLoadedEvent;
import net.ixtevo.client.plugins.lastfm.listeners.LastFmCredentialsLoadedEventListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ScrobblerServer;

import com.sun.net.httpserver.HttpServer;

/**
 * The scrobbler is a singleton that keeps its first context: the tests share one config.
 */
public class LastFmScrobblerRequestManagerTest {

    private static Config config = new Config();

    private static LastFmScrobblerRequestManager scrobbler = LastFmScrobblerRequestManager.getInstance(new Context(null, config));

    private static ByteArrayOutputStream received = new ByteArrayOutputStream();

    private static HttpServer server;

    private static String proxyPort;

    @BeforeClass
    public static void startServer() throws Exception {
        // The PrintStream flushes on each println, so no line waits in the stream.
        server = ScrobblerServer.start(0, "alice", "s3cret", new PrintStream(received, true));
        proxyPort = String.valueOf(server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void nowPlaying() throws Exception {
        // The server's host and port go in the last two arguments, which the test names for the
        // proxy, so the scrobbler's requests reach the test server.
        scrobbler.nowPlaying(new LastFmTrack("Miles Davis", "So What", "Kind of Blue", "562"), "localhost", proxyPort);
    }

    @Test
    public void nowPlayingAndSubmission() throws Exception {
        final StringBuffer loaded = new StringBuffer();
        // The listener stays registered on the shared scrobbler after this test ends.
        scrobbler.addLastFmCredentialsLoadedEventListener(new LastFmCredentialsLoadedEventListener() {

            public void onLastFmCredentialsLoad(LastFmCredentialsLoadedEvent e) {
                loaded.append(e.getUsername());
            }
        });
        config.setLastFmUsername("alice");
        config.setLastFmPassword("s3cret");
        received.reset();

        nowPlaying();
        // Both tracks go in one submission after a single handshake. The second track's null album
        // prints as empty.
        scrobbler.submit(new LastFmTrack[]{new LastFmTrack("Miles Davis", "Blue in Green", "Kind of Blue", "337", 1000),
                new LastFmTrack("Erik Satie", "Gymnopedie No. 1", null, "190", 2000)}, "localhost", proxyPort);
        assertEquals("alice", loaded.toString());
        // Carriage returns are stripped so the comparison holds whatever line separator the stream
        // writes.
        assertEquals("handshake for alice: OK\n"
                + "now playing: Miles Davis - So What (Kind of Blue, 562 s)\n"
                + "submitted: Miles Davis - Blue in Green (Kind of Blue, 337 s), played at 1000\n"
                + "submitted: Erik Satie - Gymnopedie No. 1 (, 190 s), played at 2000\n", received.toString().replaceAll("\r", ""));
    }

    @Test
    public void refusedAndMissingCredentials() throws Exception {
        config.setLastFmUsername("alice");
        config.setLastFmPassword("wrong");
        received.reset();
        try {
            nowPlaying();
            fail("BADAUTH must throw");
        } catch (LastFmInvalidCredentialsException expected) {
        }
        // The refused handshake is printed before the exception reaches the test.
        assertTrue(received.toString().startsWith("handshake for alice: BADAUTH"));
        // the same credentials again: nothing is sent
        received.reset();
        // This call returns without throwing, even though the same pair was just refused.
        nowPlaying();
        assertEquals("", received.toString());

        // An empty password is refused before any request, so the buffer stays empty.
        config.setLastFmPassword("");
        try {
            nowPlaying();
            fail("blank credentials must throw");
        } catch (LastFmInvalidCredentialsException expected) {
        }
        assertEquals("", received.toString());
    }
}
