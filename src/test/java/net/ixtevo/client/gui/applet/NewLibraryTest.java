/*
 * Runs the new-library flow end to end. Each test starts a local RSP server on a free port, with
 * an optional password, starts the applet against it and opens the new-library dialog from the
 * library menu. Checks cover the playlists loaded, what LibraryManager saved, the messages shown
 * for refused input, and that every change to a watched button's enabled state happens on the
 * event thread. Each test gets a fresh user.home, so libraries saved by one test never reach
 * another.
 */
package net.ixtevo.client.gui.applet;

import static net.ixtevo.client.SwingTestSupport.click;
import static net.ixtevo.client.SwingTestSupport.clickMenuItem;
import static net.ixtevo.client.SwingTestSupport.closeMessage;
import static net.ixtevo.client.SwingTestSupport.find;
import static net.ixtevo.client.SwingTestSupport.waitForPlaylists;
import static net.ixtevo.client.SwingTestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import net.ixtevo.client.SwingTestSupport;
import net.ixtevo.client.controller.LibraryManager;
import net.ixtevo.client.controller.ResourceManager;
import net.ixtevo.client.gui.swing.dialog.AuthenticationRequiredDialog;
import net.ixtevo.client.gui.swing.dialog.DatabaseDialog;
import net.ixtevo.client.model.library.LibraryInfo;
import net.ixtevo.client.model.playlist.IPlaylist;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.AppletViewer;
import stubs.RspServer;

import com.sun.net.httpserver.HttpServer;

public class NewLibraryTest {

    /**
     * Set by startNewLibrary, which every test calls, and stopped by tearDown.
     */
    private HttpServer server;

    private ClientApplet applet;

    private int port;

    @Before
    public void setUp() throws Exception {
        SwingTestSupport.newUserHome();
    }

    @After
    public void tearDown() throws Exception {
        SwingTestSupport.disposeWindows();
        server.stop(0);
    }

    private NewHostDialog startNewLibrary(String password) throws Exception {
        // Port 0 lets the system pick a free port. The next line reads it back and it is used in
        // the applet's URL.
        server = RspServer.start(0, new File("stubs/library.txt"), password);
        port = server.getAddress().getPort();
        applet = AppletViewer.start(new String[]{"http://localhost:" + port + "/"});
        clickMenuItem(applet.libraryMenu, "New library...");
        return (NewHostDialog) waitForWindow(NewHostDialog.class, null);
    }

    private String label(String key) {
        return ResourceManager.getLabel(key, Locale.getDefault());
    }

    /**
     * @return for each change of the button's enabled state, whether it was made on the event thread
     */
    private List watchEnabled(JButton button) {
        // A Vector, because the listener may add to it from any thread while the test reads it.
        final List onEventThread = new Vector();
        button.addPropertyChangeListener("enabled", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                // Records the thread, not the new value. A false entry means a change was made off
                // the event thread.
                onEventThread.add(Boolean.valueOf(SwingUtilities.isEventDispatchThread()));
            }
        });
        return onEventThread;
    }

    @Test
    public void newLibraryIsLoadedAndSaved() throws Exception {
        NewHostDialog dialog = startNewLibrary(null);
        // Only the id is typed. The saved port checked below shows that host and port come from
        // the applet's URL, which points at the test server.
        dialog.libraryIdField.setText("home");
        click(dialog.okButton);

        // The first button of the database dialog starts the load. Two playlists then appear: the
        // library with 5 songs and a playlist with 3.
        click((JButton) find(waitForWindow(DatabaseDialog.class, null), JButton.class, 0));
        waitForPlaylists(applet.context, 2);
        IPlaylist library = (IPlaylist) applet.context.getPlaylists().get(0);
        assertEquals(5, library.getSongList().size());
        assertEquals(3, ((IPlaylist) applet.context.getPlaylists().get(1)).getSongList().size());
        // The song count is saved from the load, so it equals the library's 5 songs.
        LibraryInfo saved = LibraryManager.loadSavedLibraryInfos("home");
        assertEquals(port, saved.getPort());
        assertEquals(5, saved.getSongCount());
    }

    @Test
    public void passwordIsAskedUntilTheServerTakesIt() throws Exception {
        NewHostDialog dialog = startNewLibrary("secret");
        dialog.libraryIdField.setText("secured");
        click(dialog.okButton);

        // The server wants a password and none was given with the library, so the authentication
        // dialog comes up.
        AuthenticationRequiredDialog authenticationDialog = (AuthenticationRequiredDialog) waitForWindow(AuthenticationRequiredDialog.class, null);
        JPasswordField passwordField = (JPasswordField) find(authenticationDialog, JPasswordField.class, 0);
        List onEventThread = watchEnabled((JButton) find(authenticationDialog, JButton.class, 0));
        passwordField.setText("wrong");
        click((JButton) find(authenticationDialog, JButton.class, 0));
        // closeMessage waits for the refusal message and dismisses it. The dialog stays open for
        // another try.
        assertEquals(label("dialog.authentication.wrong.password.message"), closeMessage());
        assertTrue(authenticationDialog.isShowing());
        assertFalse(onEventThread.contains(Boolean.FALSE));

        passwordField.setText("secret");
        click((JButton) find(authenticationDialog, JButton.class, 0));
        click((JButton) find(waitForWindow(DatabaseDialog.class, null), JButton.class, 0));
        waitForPlaylists(applet.context, 2);
        assertEquals("secret", LibraryManager.loadSavedLibraryInfos("secured").getPassword());
    }

    @Test
    public void refusalsOfTheDialog() throws Exception {
        NewHostDialog dialog = startNewLibrary(null);
        List onEventThread = watchEnabled(dialog.okButton);
        // what the ID filter drops never reaches the field
        dialog.libraryIdField.setText("");
        // insertString goes through the document filter as typed text does. Clearing with setText
        // first makes the result hold only what the filter kept.
        dialog.libraryIdField.getDocument().insertString(0, "my/lib!", null);
        assertEquals("mylib", dialog.libraryIdField.getText());

        // Two spaces count as an empty id, so the id is checked after trimming.
        dialog.libraryIdField.setText("  ");
        click(dialog.okButton);
        assertEquals(label("dialog.new.host.empty.id.message"), closeMessage());

        // A library with another id and host, but the test server's port, is saved directly,
        // without the dialog.
        LibraryInfo other = new LibraryInfo();
        other.setLibraryId("taken");
        other.setHost("elsewhere");
        other.setPort(port);
        LibraryManager.saveLibraryInfos(other);
        dialog.libraryIdField.setText("taken");
        click(dialog.okButton);
        assertEquals(ResourceManager.getLabel("dialog.new.host.already.exists.message", Locale.getDefault(), new String[]{"taken"}), closeMessage());

        other.setLibraryId("same");
        other.setHost("localhost");
        LibraryManager.saveLibraryInfos(other);
        dialog.libraryIdField.setText("fresh");
        click(dialog.okButton);
        // A new id is still refused, because a saved library now has the same host and port.
        assertEquals(label("dialog.new.host.similar.already.exists.message"), closeMessage());
        assertTrue(dialog.isShowing());
        // the worker thread leaves the dialog to the event thread
        assertFalse(onEventThread.contains(Boolean.FALSE));
    }
}
