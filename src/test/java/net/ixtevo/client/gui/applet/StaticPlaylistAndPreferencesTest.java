/*
 * Checks, without starting any server, that each new static playlist gets an entry with its own
 * name. It also checks that the preferences dialog saves the proxy, compression and Last.fm values
 * on OK and drops them on the other button.
 */
package net.ixtevo.client.gui.applet;

import static net.ixtevo.client.SwingTestSupport.clickMenuItem;
import static net.ixtevo.client.SwingTestSupport.find;
import static net.ixtevo.client.SwingTestSupport.waitForPlaylists;
import static net.ixtevo.client.SwingTestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import net.ixtevo.client.SwingTestSupport;
import net.ixtevo.client.gui.context.Config;
import net.ixtevo.client.gui.swing.dialog.PreferencesDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.AppletViewer;

public class StaticPlaylistAndPreferencesTest {

    private ClientApplet applet;

    @Before
    public void setUp() throws Exception {
        SwingTestSupport.newUserHome();
        applet = AppletViewer.start(new String[]{"http://localhost:3689/"});
    }

    @After
    public void tearDown() throws Exception {
        SwingTestSupport.disposeWindows();
    }

    @Test
    public void eachNewStaticPlaylistIsListedApart() throws Exception {
        clickMenuItem(applet.playlistMenu, "New static playlist");
        clickMenuItem(applet.playlistMenu, "New static playlist");
        waitForPlaylists(applet.context, 2);
        // An empty task run through invokeAndWait returns only after the event queue has handled
        // everything posted before it, so the list model is current.
        SwingUtilities.invokeAndWait(new Runnable() {

            public void run() {
            }
        });
        ListModel shown = applet.playlistList.getModel();
        assertEquals(2, shown.getSize());
        assertFalse(shown.getElementAt(0).toString().equals(shown.getElementAt(1).toString()));
    }

    private PreferencesDialog showPreferences() throws Exception {
        clickMenuItem(applet.libraryMenu, "Preferences...");
        return (PreferencesDialog) waitForWindow(PreferencesDialog.class, null);
    }

    @Test
    public void preferencesAreSavedOnOkOnly() throws Exception {
        // Fields are found by layout order: text fields 0, 1 and 2 hold the proxy host, the proxy
        // port and the Last.fm username, and the first button is OK. doClick is called on this
        // thread, so the save has run before the dialog is reopened.
        PreferencesDialog dialog = showPreferences();
        ((JTextField) find(dialog, JTextField.class, 0)).setText("proxy.local");
        ((JTextField) find(dialog, JTextField.class, 1)).setText("3128");
        ((JCheckBox) find(dialog, JCheckBox.class, 0)).setSelected(false);
        ((JTextField) find(dialog, JTextField.class, 2)).setText("alice");
        ((JButton) find(dialog, JButton.class, 0)).doClick();

        // Reopening shows the saved username. The changed one is then dropped by the second
        // button.
        dialog = showPreferences();
        assertEquals("alice", ((JTextField) find(dialog, JTextField.class, 2)).getText());
        ((JTextField) find(dialog, JTextField.class, 2)).setText("bob");
        ((JButton) find(dialog, JButton.class, 1)).doClick();

        // the values come back at the next start
        Config saved = new Config();
        // Built after both dialogs closed, this config holds the first dialog's values and not the
        // changed username.
        assertEquals("proxy.local", saved.getProxyHost());
        assertEquals("3128", saved.getProxyPort());
        assertFalse(saved.isHttpCompressionEnabled());
        assertEquals("alice", saved.getLastFmUsername());
        // The running applet's config keeps the first username too, so the second button left it
        // untouched.
        assertEquals("alice", applet.context.getConfig().getLastFmUsername());
    }
}
