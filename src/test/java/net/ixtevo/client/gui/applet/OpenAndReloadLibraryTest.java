/*
 * Checks the two ways a saved library is loaded again, through the open-library menu and through
 * Reload library. It also checks that a saved password the server no longer takes brings up the
 * authentication dialog. Each test saves one library first and then starts the applet.
 */
package net.ixtevo.client.gui.applet;

import static net.ixtevo.client.SwingTestSupport.click;
import static net.ixtevo.client.SwingTestSupport.clickMenuItem;
import static net.ixtevo.client.SwingTestSupport.find;
import static net.ixtevo.client.SwingTestSupport.waitForPlaylists;
import static net.ixtevo.client.SwingTestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JButton;

import net.ixtevo.client.SwingTestSupport;
import net.ixtevo.client.controller.LibraryManager;
import net.ixtevo.client.gui.swing.dialog.AuthenticationRequiredDialog;
import net.ixtevo.client.gui.swing.dialog.DatabaseDialog;
import net.ixtevo.client.model.library.LibraryInfo;
import net.ixtevo.client.model.playlist.IPlaylist;

import org.junit.After;
import org.junit.Test;

import stubs.AppletViewer;
import stubs.RspServer;

import com.sun.net.httpserver.HttpServer;

public class OpenAndReloadLibraryTest {

    private HttpServer server;

    private ClientApplet applet;

    /**
     * Start the server, save a library of it as the new library job does, and start the applet
     * with the server's port as its parameter.
     */
    private void startWithSavedLibrary(String serverPassword, String savedPassword) throws Exception {
        SwingTestSupport.newUserHome();
        server = RspServer.start(0, new File("stubs/library.txt"), serverPassword);
        LibraryInfo libraryInfo = new LibraryInfo();
        libraryInfo.setLibraryId("saved");
        libraryInfo.setHost("localhost");
        libraryInfo.setPort(server.getAddress().getPort());
        libraryInfo.setPassword(savedPassword);
        // A count of 4 against the server's 5 songs lets loadAndCheck see that loading rewrites
        // the saved count.
        libraryInfo.setSongCount(4);
        LibraryManager.saveLibraryInfos(libraryInfo);
        // The URL's port is not the server's, and only the port parameter points at it. So a
        // reload that reaches the server took its port from that parameter.
        applet = AppletViewer.start(new String[]{"http://localhost:1/", "port=" + server.getAddress().getPort()});
    }

    @After
    public void tearDown() throws Exception {
        SwingTestSupport.disposeWindows();
        server.stop(0);
    }

    private void loadAndCheck() throws Exception {
        // Confirms the database dialog with its first button, then waits for the library and its
        // one playlist.
        click((JButton) find(waitForWindow(DatabaseDialog.class, null), JButton.class, 0));
        waitForPlaylists(applet.context, 2);
        assertEquals(5, ((IPlaylist) applet.context.getPlaylists().get(0)).getSongList().size());
        assertEquals(5, LibraryManager.loadSavedLibraryInfos("saved").getSongCount());
    }

    @Test
    public void openLibraryLoadsTheSavedLibrary() throws Exception {
        startWithSavedLibrary(null, null);
        // The open-library menu lists saved libraries by id.
        clickMenuItem(applet.openLibraryMenu, "saved");
        loadAndCheck();
    }

    @Test
    public void reloadLibraryLoadsTheLibraryOfTheAppletsHostAndPort() throws Exception {
        // The server password and the saved one agree, so no authentication dialog should come
        // before the database dialog.
        startWithSavedLibrary("secret", "secret");
        clickMenuItem(applet.libraryMenu, "Reload library");
        loadAndCheck();
    }

    @Test
    public void wrongSavedPasswordAsksForThePassword() throws Exception {
        startWithSavedLibrary("changed", "secret");
        clickMenuItem(applet.openLibraryMenu, "saved");
        // Only that the dialog appears is checked. tearDown disposes it.
        waitForWindow(AuthenticationRequiredDialog.class, null);
    }
}
